package com.fenvilix.framework.player;

import android.text.TextUtils;

import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.ScratchPad;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.INav;

/**
 * Navigator over the activity's stack of Instances. The top entry is the running play, and each
 * entry keeps its own back stack of part positions.
 */
public class PlayerNavigator implements INav {

    public static final String ACTIVITY_CLOSING_KEY = "ACTIVITY_CLOSING";

    public final PlayerActivity activity;
    public INavStack navStack;

    /**
     * Inner class to expose the navigation states of the stack to the users.
     */
    public class StackNavigator implements INavStack {

        public final PlayerActivity activity;

        public StackNavigator(PlayerActivity activity) {
            this.activity = activity;
        }

        /**
         * Pops the current instance off the stack navigating back to the previous instance if there is one.
         *
         * @return this navigator, allowing for command chaining.
         */
        @Override
        public INav pop() {
            // Removing the last instance closes the player. Otherwise the instance below becomes
            // current.
            if (!activity.stack.empty()) {
                activity.stack.pop();
            }
            if (activity.stack.empty()) {
                close();
            } else {
                activity.unselected();

                activity.extensionManager.removeAll(activity);

                activity.current = activity.stack.peek();
                // Cleared so finishUpdate calls selected() again on the page being returned to.
                activity.current.pageSelected = false;

                activity.start();
            }
            return PlayerNavigator.this;
        }

        /**
         * Pops the current instance off the stack navigating back to the previous instance if there is one.
         *
         * @param restart Boolean determining if to start the item being navigated to or only to add its events.
         * @return this navigator, allowing for command chaining.
         */
        @Override
        public INav pop(boolean restart) {
            if (!activity.stack.empty()) {
                activity.stack.pop();
            }
            if (activity.stack.empty()) {
                close();
            } else {
                activity.unselected();

                activity.extensionManager.removeAll(activity);

                activity.current = activity.stack.peek();
                activity.current.pageSelected = false;
                // With restart false, only the instance's events are re-registered and the play is
                // not started again.
                if (restart) {
                    activity.start();
                } else {
                    activity.addEvents();
                }
            }
            return PlayerNavigator.this;
        }


        /**
         * Clears any other item(s) on the stack leaving the one that started this player. Then navigates thru the last and only item on the stack.
         *
         * @return this navigator, allowing for command chaining.
         */
        @Override
        public INav first() {
            if (!activity.stack.empty()) {
                activity.unselected();
                activity.extensionManager.removeAll(activity);

                // Index 0 of a Stack is its bottom, which is the play that started this player.
                activity.current = activity.stack.get(0);
                activity.stack.clear();
                activity.stack.push(activity.current);

                activity.current.pageSelected = false;
                activity.start();
            }
            return PlayerNavigator.this;
        }

        @Override
        public int stackCount() {
            return activity.stack.size();
        }

    }

    public PlayerNavigator(PlayerActivity activity) {
        this.activity = activity;
        this.navStack = new StackNavigator(activity);

    }

    /**
     * Forwards a back stack request to the current part, if any instance is on the stack.
     *
     * @return this navigator, allowing for command chaining.
     */
    @Override
    public INav backStack(boolean withPop) {
        // With an empty stack, current is not used.
        if (getStack().stackCount() == 0) {
            return this;
        }
        activity.current.getPart().backStack(withPop);
        return this;
    }

    /**
     * Cancels the current instance. The first time, if a handler exists, this triggers an ICompleteEvent event with the boolean state of false;
     * otherwise the current instance is popped off the stack.
     */
    @Override
    public void cancel() {
        // completeEventDone lets the handler see only one ICompleteEvent per instance. A second
        // cancel or complete pops the instance instead.
        if (!activity.current.completeEventDone && activity.events.hasEvent(ICompleteEvent.class)) {
            activity.current.completeEventDone = true;
            activity.events.raiseEvent(ICompleteEvent.class, activity, false);
        } else {
            popInstance();
        }
    }

    /**
     * Completes the current instance. The first time, if a handler exists, this triggers an ICompleteEvent event with the boolean state of true;
     * otherwise the current instance is popped off the stack navigating back to the previous instance if there is one.
     */
    @Override
    public void complete() {
        if (!activity.current.completeEventDone && activity.events.hasEvent(ICompleteEvent.class)) {
            activity.current.completeEventDone = true;
            activity.events.raiseEvent(ICompleteEvent.class, activity, true);
        } else {
            popInstance();
        }
    }

    /**
     * Pops the current instance off the stack navigating back to the previous instance if there is one.
     */
    public final void popInstance() {
        // Same steps as StackNavigator.pop().
        if (!activity.stack.empty()) {
            activity.stack.pop();
        }
        if (activity.stack.empty()) {
            close();
        } else {
            activity.unselected();
            activity.extensionManager.removeAll(activity);

            activity.current = activity.stack.peek();
            activity.current.pageSelected = false;

            activity.start();
        }
    }

    @Override
    public INavStack getStack() {
        return navStack;
    }

    /**
     * Navigates back one step. If the backstack is empty then the cancel event is triggered.
     */
    @Override
    public INav goBack() {
        if (getStack().stackCount() == 0) {
            return this;
        }
        activity.unselected();
        activity.extensionManager.remove(activity);
        // Steps back within the play first. Only when the play's own back stack is empty is the
        // whole instance cancelled.
        if (!activity.current.backstack.empty()) {
            activity.current.position = activity.current.backstack.pop();

            activity.current.pageSelected = false;
            activity.selectItem();
        } else {
            cancel();
        }

        return this;
    }

    /**
     * Navigates ahead one step. If the next item is off limits of the parts list then the complete event is triggered.
     */
    @Override
    public INav goNext() {
        if (getStack().stackCount() == 0) {
            return this;
        }

        // For example, with 3 parts at position 2, 3 >= 3, so the play completes instead of
        // advancing.
        if (activity.current.position + 1 >= activity.current.size()) {
            complete();
        } else {
            // Called while position still holds the part being left.
            activity.updateBackStack();
            activity.unselected();
            activity.extensionManager.remove(activity);

            activity.current.position++;
            activity.current.pageSelected = false;
            activity.selectItem();
        }
        return this;
    }

    /**
     * Jumps to a part by name.
     *
     * @param partName String value used to look up the part to jump to.
     * @return True if the lookup succeeded and the jump happened, false if the part was not found.
     */
    @Override
    public boolean goPart(String partName) {
        if (getStack().stackCount() == 0) {
            return false;
        }

        int position = activity.current.find(partName);
        // An unknown name leaves position and the back stack unchanged.
        if (position != -1) {
            activity.unselected();
            activity.extensionManager.remove(activity);

            activity.updateBackStack();

            activity.current.position = position;
            activity.current.pageSelected = false;
            activity.selectItem();

            return true;
        }
        return false;
    }

    /**
     * Queries the closing state of this play.
     *
     * @return Boolean determining if this play is in the process of closing/shutting down.
     */
    @Override
    public boolean isClosing() {
        ScratchPad pad = activity.getScratchPad();
        // The key exists only inside close(), between put and removeKey, so extensions being
        // stopped can detect shutdown.
        return pad.containsKey(ACTIVITY_CLOSING_KEY);
    }

    /**
     * Launches a new play on top of the current instance, pushing a new instance of it onto the stack.
     *
     * @param play instance of a play.
     */
    @Override
    public INav launch(Play play) {
        launchPlay(play, false);
        return this;
    }

    /**
     * Flushes the current state of the ui: orientation, options menu and the current part.
     */
    @Override
    public INav refresh() {

        activity.setOrientation(activity.current.getPart().getOrientation());
        activity.supportInvalidateOptionsMenu();
        activity.initPart();
        return this;
    }

    /**
     * Replaces the whole stack with a new instance of the play supplied as a parameter.
     *
     * @param play instance of a play.
     */
    @Override
    public INav replace(Play play) {
        launchPlay(play, true);
        return this;
    }

    @Override
    public void shutDown() {
        close();
    }

    public final void launchPlay(Play play, boolean clearStack) {
        // While a play is running, the start is posted to the pager's message queue, so it runs
        // after the current call returns instead of re-entering it.
        if (activity.stack.size() > 0) {
            // A play is already running, so the start is posted to the pager's queue.
            activity.pager.post(new Runnable() {
                public Play play;
                public boolean clearStack;

                // Copies the arguments into the Runnable's own fields before it is posted.
                public Runnable withArgs(Play play, boolean clearStack) {
                    this.play = play;
                    this.clearStack = clearStack;
                    return this;
                }

                @Override
                public void run() {
                    startPlay(play, clearStack);
                }
            }.withArgs(play, clearStack));
        } else {
            startPlay(play, clearStack);
        }
    }

    public final void startPlay(Play play, boolean clearStack) {
        if (!activity.validatePlay(play)) {
            return;
        }
        activity.unselected();
        activity.extensionManager.removeAll(activity);

        Instance instance = new Instance(play);
        if (!TextUtils.isEmpty(play.getConfig().getStartAt())) {
            instance.position = instance.find(play.getConfig().getStartAt());
        } else {
            instance.position = 0;
        }
        // Records where the instance began, before any navigation changes position.
        instance.startPosition = instance.position;

        instance.pageSelected = false;
        activity.current = instance;

        if (clearStack) {
            // We don't want to have a back stack so we clear the old play instances.
            activity.stack.clear();
        }
        // Pushed after the optional clear, so replace leaves exactly one instance on the stack.
        activity.stack.add(instance);

        activity.start();
    }

    public final void close() {
        activity.unselected();
        ScratchPad pad = activity.getScratchPad();
        // The closing flag is set before extensions are removed and stopped, and cleared before
        // the activity finishes.
        pad.put(ACTIVITY_CLOSING_KEY, true);
        activity.extensionManager.removeAll(activity).onStop(activity);
        pad.removeKey(ACTIVITY_CLOSING_KEY);
        activity.activityFinish();
    }

}
