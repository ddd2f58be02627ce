package hl.productor.fxlib;

/**
 * The engine generation an effect package is made for (see Utility.getEngineType).
 */
public enum EngineType {
    ENGINE_TYPE_1,
    ENGINE_TYPE_2,
    ENGINE_TYPE_3
}
