/*
 * Declares two unchecked exceptions and a class that builds one static instance of itself when
 * loaded; the constructor starts b and d as empty hash maps and c as null.
 */
package com.quatedor.routable;

import java.util.HashMap;
import java.util.Map;

public class Router {
    /**
     * Extends RuntimeException, so callers need no throws clause or catch.
     */
    public static class ContextNotProvided extends RuntimeException {
		private static final long serialVersionUID = -1381427067387547157L;

		public ContextNotProvided(String message) {
            super(message);
        }
    }

    public static class RouteNotFoundException extends RuntimeException {
		private static final long serialVersionUID = -2278644339983544651L;

		public RouteNotFoundException(String message) {
            super(message);
        }
    }

    private static final Router a = new Router();

    private final Map<String, Object> b;
    private String c;
    private final Map<String, Object> d;

    /**
     * Creates a new Router instance.
     */
    public Router() {
        b = new HashMap<>();
        c = null;
        d = new HashMap<>();
    }

    
}
