package com.obsavel.libenjoyvideoeditor.paintpadinterfaces;

/**
 * Undo and redo of the strokes of a paint pad.
 */
public interface UndoCommand {
    void undo();

    void redo();

    boolean canUndo();

    boolean canRedo();
}
