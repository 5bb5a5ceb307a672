/*
 * Servlet filter that wraps every incoming request in a BodyReaderRequestWrapper before passing it
 * down the chain, so later filters and handlers can read the body more than once.
 */
package org.renmeto.fortify.http.req;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * <p>
 *     创建一个 Filter ，将 HttpServletRequest 替换成自己实现的 BodyReaderRequestWrapper
 * </p>
 */
public class BodyReaderRequestFilter implements Filter {

    @Override
    public void init(FilterConfig filterConfig) {
    }

    @Override
    public void doFilter(
            ServletRequest req, ServletResponse res, FilterChain filterChain)
            throws ServletException, IOException {
        // The cast assumes an HTTP request. The wrapper reads the whole body here, before the
        // chain continues.
        filterChain.doFilter(new BodyReaderRequestWrapper((HttpServletRequest) req), res);
    }

    @Override
    public void destroy() {

    }

}
