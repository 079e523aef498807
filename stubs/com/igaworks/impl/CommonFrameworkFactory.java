/*
 * Stand-in for the maker's core SDK factory: hands out the one analytics stand-in.
 */
package com.igaworks.impl;

public class CommonFrameworkFactory {
    private static final CommonFrameworkImpl framework = new CommonFrameworkImpl();

    public static CommonFrameworkImpl getCommonFramework() {
        return framework;
    }
}
