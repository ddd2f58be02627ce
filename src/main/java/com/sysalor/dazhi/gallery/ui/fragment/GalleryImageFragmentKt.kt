package com.sysalor.dazhi.gallery.ui.fragment
