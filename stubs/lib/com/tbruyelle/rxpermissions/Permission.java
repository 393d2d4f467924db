package com.tbruyelle.rxpermissions;

/**
 * Stand-in for the RxPermissions library's Permission, written from this app's calls: one
 * permission and whether it is granted.
 */
public class Permission {

    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
