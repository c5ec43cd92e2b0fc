/*
 * Stand-in for the Alibaba media server SDK class com.alibaba.media.manage.FileResource: a file in the
 * client's own namespace, named by folder and file name.
 */
package com.alibaba.media.manage;

public class FileResource {
    private String dir;
    private String name;

    public FileResource() {
    }

    public FileResource(String dir, String name) {
        this.dir = dir;
        this.name = name;
    }

    public String getDir() {
        return dir;
    }

    public String getName() {
        return name;
    }
}
