/*
 * Callbacks for the edit-mode tutorial: start, finish, skip and completion, plus avatar-step start
 * and finish with AvatarParams.
 */
package ru.pelraro.ui;

import ru.pelraro.ui.fragments.tutorial.AvatarParams;

public interface EditModeTutorialListener {

    void onTutorialStart();

    void onAvatarTutorialStart(AvatarParams avatarParams);

    void onTutorialFinish();

    void onAvatarTutorialFinish(AvatarParams avatarParams);

    void onTutorialSkip();

    void onTutorialComplete();

}
