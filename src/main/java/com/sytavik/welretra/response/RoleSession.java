/*
 * Pairs a Token wrapping a string value with a Role. RoleSession itself can only be created
 * through of, which sets both public fields.
 */
package com.sytavik.welretra.response;

import com.sytavik.welretra.protocol.model.Role;

public class RoleSession {
    public Token token;
    public Role role;

    /**
     * Private, so instances come only from of.
     */
    private RoleSession() {
    }

    public static RoleSession of(Token token, Role role) {
        RoleSession session = new RoleSession();
        session.token = token;
        session.role = role;
        return session;
    }

    public static class Token {
        /**
         * Set by Token.of; it stays null for a Token made with the default constructor.
         */
        private String value;

        public static Token of(String value) {
            Token token = new Token();
            token.value = value;
            return token;
        }

        public String getValue() {
            return value;
        }
    }
}
