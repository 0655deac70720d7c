// Stand-in for Glide's DataSource under its obfuscated name (com.bumptech.glide.c.a): where a loaded
// resource came from, mirrored from com.bumptech.glide.load.DataSource.
package com.bumptech.glide.c;

public enum a_2 {
    LOCAL, REMOTE, DATA_DISK_CACHE, RESOURCE_DISK_CACHE, MEMORY_CACHE
}
