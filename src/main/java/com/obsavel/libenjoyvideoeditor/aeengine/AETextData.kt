package com.obsavel.libenjoyvideoeditor.aeengine

/**
 * The text layer data of an AE effect (its "attrs", "const_info" and "group_attrs" arrays), as
 * read by parseTextData.
 */
class AETextData {
    val attrs = ArrayList<TextAttrs>()
    val constInfo = ArrayList<ConstInfo>()
    val groupAttrs = ArrayList<GroupAttr>()
}
