/*
 * Plain holder for the fields of an upgrade report, each set one at a time by its setter; every
 * value stays a string as received, and versionBase can be stored but has no getter here.
 */
package com.tallania.news.model;

/**
 * The newest app version as the upgrade check reports it (Parser.parseUpgrade).
 */
public class Upgrade {
    /**
     * Nothing here parses or compares version values.
     */
    private String version;
    private String versionName;
    private String versionBase;
    private String url;
    private String changes;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionBase(String versionBase) {
        this.versionBase = versionBase;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getChanges() {
        return changes;
    }

    public void setChanges(String changes) {
        this.changes = changes;
    }
}
