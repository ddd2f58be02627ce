package com.beldarex.gsonentity;

import java.io.Serializable;

/**
 * An entry of a material's item list as the server sends it.
 */
public class ItemList implements Serializable {
}
