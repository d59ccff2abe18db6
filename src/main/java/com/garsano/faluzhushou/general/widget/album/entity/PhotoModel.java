/*
 * Serializable value for one device photo, holding its file path and a chosen flag. equals and
 * hashCode use only the path, so contains checks and hash lookups match photos by path whatever
 * their checked flag.
 */
package com.garsano.faluzhushou.general.widget.album.entity;

import java.io.Serializable;

/** One photo of the device: its file path and whether it is chosen. Equal by path. */
public class PhotoModel implements Serializable {

    private String originalPath;

    private boolean checked;

    public PhotoModel() {
    }

    public PhotoModel(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PhotoModel)) {
            return false;
        }
        String other = ((PhotoModel) o).originalPath;
        // Two models with null paths are equal; hashCode gives both 0 so the two methods agree.
        return originalPath == null ? other == null : originalPath.equals(other);
    }

    @Override
    public int hashCode() {
        return originalPath == null ? 0 : originalPath.hashCode();
    }
}
