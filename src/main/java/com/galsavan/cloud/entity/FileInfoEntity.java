/*
 * Describes one local file by path, name, raw byte count, display size and modification time, all
 * fixed at construction. Equality and hashing look only at the path, so lookups treat two entries
 * for the same file as one.
 */
package com.galsavan.cloud.entity;

import java.io.Serializable;

/**
 * 本地文件信息
 */
public class FileInfoEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String path;        //绝对路径
    private String name;        //文件名
    private long fileSize;      //字节数
    private String size;        //格式化后的大小，如“1.2 MB”
    private long lastModified;  //最后修改时间

    public FileInfoEntity(String path, String name, long fileSize, String size, long lastModified) {
        this.path = path;
        this.name = name;
        this.fileSize = fileSize;
        this.size = size;
        this.lastModified = lastModified;
    }

    /**
     * One file is one entry: the collectors drop duplicates by path through contains.
     */
    @Override
    public boolean equals(Object o) {
        // The same path means equal even when the size or time differ. A null path matches only
        // another null path, and hashCode gives it 0.
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileInfoEntity)) {
            return false;
        }
        String other = ((FileInfoEntity) o).path;
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
