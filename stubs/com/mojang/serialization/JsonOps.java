// Stand-in for DataFixerUpper. Codecs here read JSON only, so this just names that format.
package com.mojang.serialization;

public class JsonOps {
    public static final JsonOps INSTANCE = new JsonOps();
}
