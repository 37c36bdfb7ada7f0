/*
 * Builds a floating circular menu for starting and stopping scripts, and closes it when a
 * repeating login check reports false. The constructor creates the window through an anonymous
 * CircularMenuFloaty that inflates the action view and the menu and binds the menu buttons to the
 * annotated handlers. It then registers the window with FloatyService and schedules the check. The
 * timer and its task are static, so each new instance overwrites the references held by the last.
 * close() stops all scripts, clears the current script, closes the window, cancels the timer and
 * clears FloatyWindowManger.sCircularMenu.
 */
package com.prirebex.auto.floating;

import android.content.Context;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.makeramen.roundedimageview.RoundedImageView;
import com.prirebex.auto.R;
import com.prirebex.auto.api.Api;
import com.prirebex.auto.autojs.AutoJs;
import com.prirebex.auto.autojs.GlobalLauncher;
import com.prirebex.auto.conf;
import com.prirebex.auto.ui.MainActivity;
import com.stardust.enhancedfloaty.FloatyService;

import java.util.Timer;
import java.util.TimerTask;

public class CircularMenu {

    private static final String LOG_TAG = "CircularMenu";

    private Context mContext;

    CircularMenuWindow mWindow;

    private RoundedImageView mActionViewIcon;
    public static final long TIMEOUT_MILLS = 300000;
    public static Timer timer;
    public static TimerTask timeoutTask;
    public CircularMenu(Context context) {
        // Wrapping the context in the app theme makes views inflated from it resolve themed
        // attributes.
        mContext = new ContextThemeWrapper(context, R.style.AppTheme);
        initFloaty();
        // This must run after initFloaty, because it uses mWindow, which initFloaty assigns.
        setupListeners();
        timer = new Timer();
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
//                间隔查询，如果未登入，则退出
                Api.isLogin((aBoolean, throwable) -> {
                    if (!aBoolean) {
                        close();
                    }
                    return null;
                });
            }
        };
        // The first check runs 300000 ms (five minutes) after construction and then repeats every
        // 300000 ms until close() cancels it.
        timer.schedule(timeoutTask, TIMEOUT_MILLS, TIMEOUT_MILLS);
    }

    private void setupListeners() {
        mWindow.setOnActionViewClickListener(view -> {
            // Tapping the action view toggles between the expanded and collapsed menu.
            if (mWindow.isExpanded()) {
                mWindow.collapse();
            } else {
                mWindow.expand();
            }
        });
    }

    private void initFloaty() {
        mWindow = new CircularMenuWindow(mContext, new CircularMenuFloaty() {
            @Override
            public View inflateActionView(FloatyService service, CircularMenuWindow window) {
                View view = View.inflate(service, R.layout.circular_action_view, null);
                mActionViewIcon = view.findViewById(R.id.icon);
                return view;
            }

            @Override
            public CircularActionMenu inflateMenuItems(FloatyService service, CircularMenuWindow window) {
                CircularActionMenu menu = (CircularActionMenu) View.inflate(new ContextThemeWrapper(service, R.style.AppTheme), R.layout.circular_action_menu, null);
                // ButterKnife attaches click listeners to the buttons found in the inflated menu,
                // routing them to the @OnClick methods below; @Optional lets an id that is absent
                // from the layout be skipped.
                ButterKnife.bind(CircularMenu.this, menu);
                return menu;
            }
        });
        mWindow.setKeepToSideHiddenWidthRadio(0.25f);
        // Registering with FloatyService is what puts the window on screen.
        FloatyService.addWindow(mWindow);
    }

    @OnClick(R.id.btnMenuStart)
    @Optional
    void startScripts() {
        mWindow.collapse();
        GlobalLauncher.INSTANCE.Run(null);

    }

    @OnClick(R.id.btnMenuStop)
    @Optional
    void stopAllScripts() {
        mWindow.collapse();
        GlobalLauncher.INSTANCE.Stop();
    }

    @OnClick(R.id.btnMenuBack)
    @Optional
    void backHome() {
        mWindow.collapse();
        // Like stopAllScripts, this stops the launcher, then opens MainActivity.
        // FLAG_ACTIVITY_NEW_TASK is needed because mContext wraps a context that is not an
        // Activity.
        GlobalLauncher.INSTANCE.Stop();
        mContext.startActivity(new Intent(mContext, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @OnClick(R.id.btnMenuExit)
    @Optional
    public void close() {
        // Reached both from the exit button and from the timer task when the login check returns
        // false.
        AutoJs.Companion.getInstance().getScriptEngineService().stopAll();
        conf.INSTANCE.ClearCurrentScript();
        mWindow.close();
        timer.cancel();
        timeoutTask.cancel();
        timer = null;
        timeoutTask = null;
        // Dropping the manager's reference lets it create a new menu later.
        FloatyWindowManger.sCircularMenu = null;
    }

}
