/*
 * Wires the four CircularMenu buttons to their handlers. Each id is looked up in the given view,
 * and a debouncing click listener is attached only when the view exists. A missing button leaves
 * its field null, so unbind skips it. unbind clears the target and removes every listener it set;
 * a second call throws IllegalStateException.
 */
package com.prirebex.auto.floating;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.prirebex.auto.R;

public class CircularMenu_ViewBinding implements Unbinder {
    private CircularMenu target;

    private View viewMenuStart;

    private View viewMenuStop;

    private View viewMenuBack;

    private View viewMenuExit;

    /**
     * source is the inflated CircularActionMenu passed to ButterKnife.bind, which locates this
     * class by the Target_ViewBinding naming convention.
     */
    public CircularMenu_ViewBinding(final CircularMenu target, View source) {
        this.target = target;

        View view;
        view = source.findViewById(R.id.btnMenuStart);
        if(view != null) {
            viewMenuStart = view;
            // DebouncingOnClickListener ignores a click that arrives too soon after the previous
            // one, so a double tap runs the handler once.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clicked) {
                    target.startScripts();
                }
            });
        }
        view = source.findViewById(R.id.btnMenuStop);
        if(view != null) {
            viewMenuStop = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clicked) {
                    target.stopAllScripts();
                }
            });
        }
        view = source.findViewById(R.id.btnMenuBack);
        if(view != null) {
            viewMenuBack = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clicked) {
                    target.backHome();
                }
            });
        }
        view = source.findViewById(R.id.btnMenuExit);
        if(view != null) {
            viewMenuExit = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clicked) {
                    target.close();
                }
            });
        }
    }

    @Override
    public void unbind() {
        // A null target marks bindings that were already cleared, which makes unbind one-shot.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Clearing the listeners lets the button views stop holding the CircularMenu.
        if (viewMenuStart != null) {
            viewMenuStart.setOnClickListener(null);
            viewMenuStart = null;
        }
        if (viewMenuStop != null) {
            viewMenuStop.setOnClickListener(null);
            viewMenuStop = null;
        }
        if (viewMenuBack != null) {
            viewMenuBack.setOnClickListener(null);
            viewMenuBack = null;
        }
        if (viewMenuExit != null) {
            viewMenuExit.setOnClickListener(null);
            viewMenuExit = null;
        }
    }
}
