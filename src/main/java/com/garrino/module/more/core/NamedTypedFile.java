/*
 * A TypedFile whose multipart file name can be overridden: fileName() returns customName when it
 * is set and non-empty, and otherwise the underlying file's name.
 */
package com.garrino.module.more.core;

import java.io.File;

import retrofit.mime.TypedFile;

/**
 * 支持自定义文件名的typedFile
 */
public class NamedTypedFile extends TypedFile {

    /**
     * Null until setCustomName is called; an empty string also falls back to the file's name.
     */
    String customName;

    public NamedTypedFile(String mimeType, File file) {
        super(mimeType, file);
    }

    @Override
    public String fileName() {
        if (customName == null || customName.isEmpty()) {
            return super.fileName();
        }
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

}
