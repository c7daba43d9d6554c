package com.ixdator.android.jpeg

/**
 * The file formats that MediaSaver can write.
 */
enum class SaveFormat {
    PNG,
    JPG,
    JPEG
}
