/*
 * Runs the game's loading screen: it fades in a white background with a centred loading image,
 * then drives a startup sequence from a per-frame update handler. The sequence checks the network,
 * loads remote config, may offer or require an app update, and then either runs an automatic login
 * or finishes without one. Network and login replies are posted back to the render thread, where
 * they change the shared state and timer fields that the handler reads each frame. It ends by
 * fading out and reporting through LoadingResponse, or by calling fail when the network is
 * missing.
 */
package com.rennovel.ddtr.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.rennovel.ddtr.assets.Assets;
import com.rennovel.ddtr.assets.SoundManager;
import com.rennovel.ddtr.assets.TextureName;
import com.rennovel.ddtr.game.data.UserLoginHelper;
import com.rennovel.ddtr.platform.GamePlatform;
import com.rennovel.httpconnect.ConnectionConfig;
import com.rennovel.httpconnect.Request;
import com.jaldevo.andgdx.actor.primitive.GameRectangle;
import com.jaldevo.andgdx.actor.scene.GameScene;
import com.jaldevo.andgdx.actor.sprite.GameSprite;
import com.jaldevo.andgdx.handler.IUpdateHandler;

/**
 * A scene that holds the loading visuals and the startup state machine, and hands its result to
 * the LoadingResponse given at construction.
 */
public class LoadingScreen extends GameScene {


    /**
     * Login result handler, registered with the helper in the constructor; STATE_SUCCESSFULLY ends
     * loading as logged in, and STATE_FAIL puts the machine back to wait and retry.
     */
    UserLoginHelper.LoginCallback loginCallback = new UserLoginHelper.LoginCallback() {
        @Override
        public void onStateChanged(final UserLoginHelper.UserLoginState state, String msg) {
            // The answer comes on the network thread; it is handled on the render thread.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    switch (state) {
                        case STATE_SUCCESSFULLY:
                            complete(true);
                            break;
                        case STATE_FAIL:
                            // retry the login after the next wait period
                            LoadingScreen.this.state = LoadingState.PENDING_LOGIN;
                            // With the timer at 0, pendingLogin waits a full 10 seconds of
                            // accumulated frame time before it calls autologin again.
                            LoadingScreen.this.timer = 0;
                            break;
                    }
                }
            });
        }
    };


    /**
     * Only START and PENDING_LOGIN act in the update handler; in the other states it just adds to
     * the timer.
     */
    enum LoadingState {
        START,
        PENDING,
        PENDING_LOGIN,
        LOGIN,
        LOADED,
    }

    /**
     * Caller's hook for the result: complete runs after the fade-out, and fail carries a message
     * for the user.
     */
    interface LoadingResponse {
        void complete(boolean isLogined);

        void fail(String msg);
    }

    /**
     * Seconds since the last step, shared by onStart, pendingLogin and the callbacks; 10 seconds
     * is the wait used before each attempt.
     */
    float timer;
    LoadingState state = LoadingState.START;
    int configTry = 0;

    /**
     * Runs every frame once registered by load, adding dt to timer and dispatching on state.
     */
    IUpdateHandler configLoading = new IUpdateHandler() {
        @Override
        public void update(float dt) {
            timer += dt;
            switch (state) {
                case START:
                    onStart();
                    break;
                case PENDING_LOGIN:
                    pendingLogin();
                    break;
            }
        }

        @Override
        public void reset() {
            state = LoadingState.START;
            // Starting at the 10-second threshold makes the first update run onStart at once
            // instead of waiting.
            timer = 10f;
        }
    };

    UserLoginHelper helper = new UserLoginHelper();
    LoadingResponse response;

    /**
     * The renderer is only passed to the background rectangle; load is called last so the fade-in
     * starts after both actors are added.
     */
    public LoadingScreen(float width, float height, ShapeRenderer renderer, LoadingResponse response) {
        helper.setCallback(loginCallback);
        setSize(width, height);
        this.response = response;
        Texture texture = Assets.getInstance().getTexture(TextureName.LOADING);
        GameSprite spriteLoadingText = new GameSprite(0, 0, new TextureRegion(texture));
        spriteLoadingText.setPosition(getWidth() / 2 - spriteLoadingText.getWidth() / 2, getHeight() / 2 - spriteLoadingText.getHeight() / 2);


        GameRectangle bg = new GameRectangle(0, 0, width, height, renderer);
        bg.setColor(Color.WHITE);
        addActor(bg);
        addActor(spriteLoadingText);
        // The scene starts fully transparent so that load can fade it to alpha 1.
        this.getColor().a = 0;

        load();

    }
    /**
     * One login attempt per wait period; moving to LOGIN stops further calls until the callback
     * changes the state.
     */
    private void pendingLogin(){
        if (timer >= 10f) {
            timer = 0;
            helper.autologin();
            state = LoadingState.LOGIN;
        }
    }

    /**
     * Sets LOADED so the update handler does nothing more, then keeps the screen up for 1 second,
     * fades out over 0.3 seconds, hides it and only then notifies the response.
     */
    private void complete(final boolean isLogined) {
        state = LoadingState.LOADED;
        addAction(Actions.sequence(
                Actions.show(),
                Actions.delay(1f),

                Actions.alpha(0f, 0.3f), Actions.visible(false),

                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        LoadingScreen.this.response.complete(isLogined);
                    }
                })
        ));


    }

    /**
     * When the wait has passed, it checks that a network provider exists and reports it is
     * available before loading config; either missing case calls fail with its own message.
     */
    private void onStart() {
        if (timer >= 10f) {
            timer = 0;
            if (GamePlatform.netWorkProvider != null) {
                if (GamePlatform.netWorkProvider.isAvailable()) {
                    // PENDING is set before the request so that later updates do not start a
                    // second config load while this one runs.
                    state = LoadingState.PENDING;
                    Request.getInstance().loadConfig(getLoadConfigState());
                } else {
                    // The state stays START with the timer at 0, so this check runs again every 10
                    // seconds and may call fail each time.
                    response.fail("Bạn cần bật kết nối mạng để chơi game!");
                }
            } else {
                response.fail("Thiết bị không có kết nối mạng!");
            }

        }
    }

    /**
     * Builds the config-load callback; both outcomes move to the render thread before they touch
     * the scene or the dialogs.
     */
    private Request.LoadConfigState getLoadConfigState() {
        return new Request.LoadConfigState() {
            @Override
            public void success() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        int currentVersionCode = GamePlatform.deviceProvider.getVersionCode();

                        // Example: with a device version code of 5 and a server version of 6, the
                        // dialog is shown, and mustUpdate decides which one; with checks off or an
                        // equal version, login goes ahead.
                        if (ConnectionConfig.checkUpdate) {
                            if (currentVersionCode < ConnectionConfig.versionInServer) {
                                // update
                                if (ConnectionConfig.mustUpdate == 0) {
                                    // ko bat buoc phai update, có thể bỏ qua
                                    askUpdate();
                                } else {
                                    // bắt buộc update
                                    askMustUpdate();
                                }
                            } else {
                                autoLogin();
                            }
                        } else {
                            autoLogin();
                        }
                    }
                });
            }

            // If config loading fails, the main host and service name are used and the flow goes
            // on to login rather than stopping, also on the render thread.
            @Override
            public void fail() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // dung luon domain
                        ConnectionConfig.MAIN_URL = ConnectionConfig.MAIN_URL_HOST;
                        ConnectionConfig.serviceName = ConnectionConfig.mainServiceName;
                        LoadingScreen.this.autoLogin();
                    }
                });
            }
        };
    }


    /**
     * Forced update: both buttons log out and exit, and only the positive button opens the market
     * first, so there is no way to continue loading.
     */
    private void askMustUpdate() {
        GamePlatform.gameDialogProvider.processDialog(
                DialogRequest.build().setIdentifier(GameDialogIdentifier.ASK_UPDATE).setType(DialogRequest.SHOW)
                        .setTitle("Đã có phiên bản mới, bạn cần cập nhật để chơi!")
                        .setNegative("Thoát game", new Runnable() {
                            @Override
                            public void run() {
                                Request.getInstance().logout();
                                Gdx.app.exit();
                            }
                        }).setPositive("Cập nhật", new Runnable() {
                    @Override
                    public void run() {
                        GamePlatform.deviceProvider.gotoMarket();
                        Request.getInstance().logout();
                        Gdx.app.exit();
                    }
                })

        );
    }

    /**
     * Optional update: skipping continues to autoLogin, while updating opens the market, logs out
     * and exits.
     */
    private void askUpdate() {
        GamePlatform.gameDialogProvider.processDialog(
                DialogRequest.build().setIdentifier(GameDialogIdentifier.ASK_UPDATE).setType(DialogRequest.SHOW)
                        .setTitle("Đã có phiên bản mới !")
                        .setNegative("Bỏ qua", new Runnable() {
                            @Override
                            public void run() {
                                LoadingScreen.this.autoLogin();
                            }
                        }).setPositive("Cập nhật", new Runnable() {
                    @Override
                    public void run() {
                        GamePlatform.deviceProvider.gotoMarket();
                        Request.getInstance().logout();
                        Gdx.app.exit();
                    }
                })
        );
    }

    /**
     * A stored login is tried on the next frame through PENDING_LOGIN; with none, loading
     * completes at once as not logged in.
     */
    private void autoLogin() {
        if (helper.isLogined()) {
            // timer at the threshold so the login starts on the next update
            timer = 10f;
            state = LoadingState.PENDING_LOGIN;
        } else {
            complete(false);
        }

    }

    /**
     * Fades in over 0.3 seconds, then prepares sounds and starts the update handler.
     */
    void load() {
        this.addAction(Actions.sequence(
                Actions.show(),
                Actions.alpha(1f, 0.3f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        SoundManager.getInstance().prepare();
                        // reset runs before registration so that the first update sees START with
                        // the timer at 10.
                        configLoading.reset();
                        LoadingScreen.this.registerUpdateHandler(configLoading);
                    }
                })
        ));
    }

}
