/*
 * A mutable record naming one registered adapter by name, package and version. All three are
 * strings that stay null until set, and no setter checks its value.
 */
package com.prilatec.sdk.adapters;

/**
 * One registered network adapter: its class-name part, package part and SDK version.
 */
public class AdapterEntry {

    private String name;
    private String packages;
    private String version;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackages() {
        return packages;
    }

    public void setPackages(String packages) {
        this.packages = packages;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
