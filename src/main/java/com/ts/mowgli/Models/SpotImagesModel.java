/*
 * Serializable holder for a single spot image name, exposed only through a getter.
 */
package com.ts.mowgli.Models;

import java.io.Serializable;

/**
 * One image of a spot, by its mipmap resource name.
 */
public class SpotImagesModel implements Serializable {
    private String image;

    public String getImage() {
        return image;
    }
}
