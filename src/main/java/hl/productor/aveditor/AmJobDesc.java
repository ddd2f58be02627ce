package hl.productor.aveditor;

/**
 * Descriptor of a one-shot engine job, handed as an Object to the native side (AmAVReverser).
 * Nothing in Java sets a field of it.
 */
public class AmJobDesc {
}
