package com.galridex.camera.masksnap.CommonDataUtils.stickerview.model;

public class LocalFile {

    public String path;
    public long size;
    public long lastModified;
    public boolean downloaded = false;

}
