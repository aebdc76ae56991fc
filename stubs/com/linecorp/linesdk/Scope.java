// Stand-in for the LINE SDK's Scope (not served by any registry here): a permission a login
// asks for, by its code.
package com.linecorp.linesdk;

public class Scope {
    public static final Scope PROFILE = new Scope("profile");

    private final String code;

    private Scope(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
