package com.beldarex.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the music fragments: inflates the layout a subclass names, and hands it the activity
 * when attached, before its view is created.
 */
public abstract class BaseFragment extends Fragment {

    /** The layout of this fragment. */
    protected abstract int setLayoutResId();

    /** Called when the fragment is attached to its activity. */
    protected abstract void onAttachContext(Activity activity);

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        onAttachContext(context instanceof Activity ? (Activity) context : getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(setLayoutResId(), container, false);
    }
}
