package hl.productor.fxlib.fx;

import java.io.Serializable;

/**
 * How a theme effect plays: its play mode (from the theme's "play_mode") and its own length in
 * seconds.
 */
public class FxPlayControl implements Serializable {
    public int play_mode;
    public float effectSelfDuration;
}
