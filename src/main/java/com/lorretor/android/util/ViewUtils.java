package com.lorretor.android.util;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorretor.android.device.DeviceInfo;

/**
 * View Utilities that assist with repetitive View based tasks that become necessary. Utilities for View/Sub View
 * Animations, Visibility, Setting an on click listener on a given View or Sub View(s), LayoutParams, Margins,
 * checked states, text and ellipsizing.
 *
 */
public class ViewUtils {

    /**
     * Gets the root view of the given view, activity (its decor view) or fragment.
     *
     * @param inParent - a view, activity, or fragment.
     * @return - the root view of the specified parent.
     */
    public static View getParentView(Object inParent) {
        final View view;
        if (inParent instanceof View) {
            view = (View) inParent;
        } else if (inParent instanceof Activity) {
            view = ((Activity) inParent).getWindow().getDecorView();
        } else if (inParent instanceof Fragment) {
            // A fragment's view is null before its view is created and after it is destroyed, so
            // callers check for a null result.
            view = ((Fragment) inParent).getView();
        } else if (DeviceInfo.isAboveOrEqualToApiLevel(Build.VERSION_CODES.HONEYCOMB) &&
                   inParent instanceof android.app.Fragment) {
            view = ((android.app.Fragment) inParent).getView();
        } else {
            // Any other type, including a parent wrapped in another object, fails loudly instead
            // of being ignored.
            throw new IllegalArgumentException("Object passed in ViewUtils method was not an instance of Activity, " +
                                               "Fragment, or View");
        }

        return view;
    }


    /**
     * Set the visibility of views given a single
     * view visibility flag. It can set the visibility of the single id passed into the fid parameter as well
     * as all of the ids passed into the ids array.
     *
     * @param inParent Should be a view,activity,or fragment that will be used to grab the parent view.
     * @param inViewVisibility Either {@link View#VISIBLE}, {@link View#INVISIBLE}, or {@link View#GONE}
     * @param fid The main id that will have its visibility set.
     * @param ids The array of ids that will have their visibility set.
     */
    public static void setViewVisibility(Object inParent, int inViewVisibility, int fid, int... ids) {

        // A null parent is silently ignored. A non-null parent of an unsupported type throws from
        // getParentView.
        if (inParent != null) {
            final View outParentView = getParentView(inParent);

            //Set singular given id
            if (outParentView != null) {
                // A missing id is skipped, so the other ids are still updated.
                final View view = outParentView.findViewById(fid);
                if (view != null) {
                    view.setVisibility(inViewVisibility);
                }

                // Iterate over extra ids if we were given any.
                for (int id : ids) {
                    final View currentView = outParentView.findViewById(id);
                    if (currentView != null) {
                        currentView.setVisibility(inViewVisibility);
                    }
                }
            }
        }
    }


    /**
     * Set the visibility of views given a single {@link View} visibility flag.
     *
     * @param inViewVisibility Either {@link View#VISIBLE}, {@link View#INVISIBLE}, or {@link View#GONE}
     * @param outViews The array of views that will have their visibility set
     */
    public static void setViewVisibility(int inViewVisibility, View... outViews) {
        // Null entries are skipped. A null array itself would throw.
        for (View currentView : outViews) {
            if (currentView != null) {
                currentView.setVisibility(inViewVisibility);
            }
        }
    }

    /**
     * Start a view animation given a parent view (activity,fragment,or view)
     * and the id of the view to animate.
     *
     * @param inParentView The parent object (Activity,View,Fragment)
     * @param listener The optional animation listener for the animation
     * @param animId The animation to load into the defined view
     * @param view The id of the view to animate.
     */
    public static void startViewAnimation(Object inParentView, Animation.AnimationListener listener, int animId,
                                          int view) {

        if (inParentView != null) {
            final View outParentView = getParentView(inParentView);

            if (outParentView != null) {
                final View outParent = outParentView.findViewById(view);
                // The id may not be found, and the view overload ignores a null view.
                startViewAnimation(outParent, listener, animId);
            }
        }
    }

    /**
     * Start a view animation given a parent view (activity,fragment,or view)
     * and the id of the view to animate.
     *
     * @param inParentView The parent object (Activity,View,Fragment)
     * @param animId The animation to load into the defined view
     * @param view The id of the view to animate.
     */
    public static void startViewAnimation(Object inParentView, int animId, int view) {
        // No listener is attached.
        startViewAnimation(inParentView, null, animId, view);
    }

    /**
     * Start a view animation given the view whose animation you want to start,
     * and the animation id from the R.file.
     *
     * @param inView The view you want to start an animation on.
     * @param animId The respective animation you want to load.
     */
    public static void startViewAnimation(View inView, int animId) {
        // No listener is attached.
        startViewAnimation(inView, null, animId);
    }

    /**
     * Start view animation.
     *
     * @param inView the view that needs the animation applied
     * @param listener the listener for the animation catches events such as on animation start, on animation end, on
     * animation repeat.
     * @param anim the animation the view should be forced to use.
     */
    public static void startViewAnimation(View inView, Animation.AnimationListener listener, int anim) {
        if (inView != null) {
            // loadAnimation throws if the id is not an animation resource.
            final Animation viewAnim = AnimationUtils.loadAnimation(inView.getContext(), anim);
            // With no listener, any listener already set on the loaded animation is left as it is.
            if (listener != null) {
                viewAnim.setAnimationListener(listener);
            }

            inView.startAnimation(viewAnim);
        }
    }

    /**
     * Given two views, this method swaps their visibility so viewOne gets viewTwo's visibility {@link View#setVisibility(int)},
     * and viewTwo gets viewOne's visibility so if viewOne is GONE viewTwo becomes GONE.
     *
     * @param viewOne The first view that will to swap's visibility with second view
     * @param viewTwo The second view who will swap visibility with first view
     */
    public static void swapViewVisibility(View viewOne, View viewTwo) {
        // The first visibility is saved before it is overwritten. Both views must be non-null, or
        // a NullPointerException is thrown.
        final int oldVisibility = viewOne.getVisibility();
        viewOne.setVisibility(viewTwo.getVisibility());
        viewTwo.setVisibility(oldVisibility);
    }

    /**
     * Swaps the visibility of two views given a parent object and the ids of the two views
     * {@link View#setVisibility(int)}.
     *
     * @param inParentView Can either be a view/activity/fragment which will be used to grab the parent view.
     * @param viewOne The first view that you wish to have its visibility changed in order to accommodate a swap.
     * @param viewTwo The second view that you wish to have its visibility changed in order to accommodate a swap.
     */
    public static void swapViewVisibility(Object inParentView, int viewOne, int viewTwo) {

        if (inParentView != null) {
            final View outParentView = getParentView(inParentView);

            if (outParentView != null) {
                final View viewOneView = outParentView.findViewById(viewOne);
                final View viewTwoView = outParentView.findViewById(viewTwo);
                // The ids must both resolve in the parent, because the two-view overload does not
                // check for null.
                swapViewVisibility(viewOneView, viewTwoView);
            }
        }
    }

    /**
     * Given a variable list of views this function sets each and every views visibility to View.INVISIBLE.
     * This function shares the same functionality as setVisibilityWithCondition the only difference is that this
     * function allows you to set a views visibility without a condition.
     *
     * @param outViews The list of given views that you wish to have their visibility changed.
     */
    public static void setViewsInvisible(View... outViews) {
        // INVISIBLE keeps the views' layout space.
        setViewVisibility(View.INVISIBLE, outViews);
    }

    /**
     * Set a variable number of views visibility to View.INVISIBLE given a parent view (activity,view,fragment)
     * and a variable number of id's.
     *
     * @param inParentView The parent view(activity,fragment,view) that will hold one or more views.
     * @param view The first given view id to change the visibility of.
     * @param ids The other view ids that will need their visibility changed
     */
    public static void setViewsInvisible(Object inParentView, int view, int... ids) {
        // INVISIBLE keeps the views' layout space.
        setViewVisibility(inParentView, View.INVISIBLE, view, ids);
    }

    /**
     * Given a variable list of views this function sets each and every views visibility to View.VISIBLE.
     * This function shares the same functionality as setVisibilityWithCondition the only difference is that this
     * function allows you to set a views visibility without a condition.
     *
     * @param outViews The list of given views that you wish to have their visibility changed.
     */
    public static void setViewsVisible(View... outViews) {
        setViewVisibility(View.VISIBLE, outViews);
    }

    /**
     * Set a variable number of views visibility to View.VISIBLE given a parent view (activity,view,fragment)
     * and a variable number of id's.
     *
     * @param inParentView The parent view(activity,fragment,view) that will hold one or more views.
     * @param view The first given view id to change the visibility of.
     * @param ids The other view ids that will need their visibility changed
     */
    public static void setViewsVisible(Object inParentView, int view, int... ids) {
        setViewVisibility(inParentView, View.VISIBLE, view, ids);
    }

    /**
     * Given a variable list of views this function sets each and every views visibility to View.GONE.
     * This function shares the same functionality as setVisibilityWithCondition the only difference is that this
     * function allows you to set a views visibility without a condition.
     *
     * @param outViews The list of given views that you wish to have their visibility changed.
     */
    public static void setViewsGone(View... outViews) {
        // GONE removes the views from layout.
        setViewVisibility(View.GONE, outViews);
    }

    /**
     * Set a variable number of views visibility to View.GONE given a parent view (activity,view,fragment)
     * and a variable number of id's.
     *
     * @param inParentView The parent view(activity,fragment,view) that will hold one or more views.
     * @param view The first given view id to change the visibility of.
     * @param ids The other view ids that will need their visibility changed
     */
    public static void setViewsGone(Object inParentView, int view, int... ids) {
        // GONE removes the views from layout.
        setViewVisibility(inParentView, View.GONE, view, ids);
    }

    /**
     * Given a variable list of views this function sets each and every views visibility to either visible or gone
     * depending on the condition passed into the function. Thus View.VISBLE : View.GONE. (It's just a ternary
     * operator with a condition that is passed in).
     *
     * @param inParentView The parent view
     * @param condition The true or false boolean statement which decides whether or not to "gone" or "visible" the
     * given views
     * @param view The first given view id to change the visibility of.
     * @param ids The other view ids that will need their visibility changed if condition is true or false
     */
    public static void setViewVisibilityWithCondition(Object inParentView, boolean condition, int view,
                                                      int... ids) {
        // False means GONE, not INVISIBLE, so the hidden views give up their layout space.
        final int visibility = condition ? View.VISIBLE : View.GONE;
        setViewVisibility(inParentView, visibility, view, ids);
    }

    /**
     * Given a variable list of views this function sets each and every views visibility to either visible or gone
     * depending on the condition passed into the function. Thus View.VISBLE : View.GONE. (It's just a ternary
     * operator).
     *
     * @param condition The true or false boolean statement which decides whether or not to "gone" or "visible" the
     * given views
     * @param outViews The list of given views for which the visibilities will be changed.
     */
    public static void setViewVisibilityWithCondition(boolean condition, View... outViews) {
        // False means GONE, not INVISIBLE.
        final int visibility = condition ? View.VISIBLE : View.GONE;
        setViewVisibility(visibility, outViews);
    }

    /**
     * Give each and every given view only one onClickListener.
     *
     * @param parentView The parent of the views
     * @param onClickListener The reference to the onClickListener that will be used.
     * @param view The first given view id to receive the onClickListener
     * @param ids The other ids that will need to have their onClickListener set to the same one
     */
    public static void setViewOnClickListeners(Object parentView, View.OnClickListener onClickListener,
                                               int view, int... ids) {
        // A null parent is ignored. The listener itself may be null, which clears any existing
        // click listener on each found view.
        if (parentView != null) {

            final View outParentView = getParentView(parentView);

            if (outParentView != null) {

                // Set the single give id
                final View sentence = outParentView.findViewById(view);
                if (sentence != null) {
                    sentence.setOnClickListener(onClickListener);
                }

                // Iterate over the other views and set their onclick listener.
                for (int id : ids) {
                    final View currentView = outParentView.findViewById(id);
                    if (currentView != null) {
                        currentView.setOnClickListener(onClickListener);
                    }
                }
            }
        }
    }

    /**
     * Set a given views onClickListener with a single onClickListener.
     *
     * @param onClickListener The reference to the onClickListener that will be used
     * @param outViews The list of given views for which the onClickListeners will be changed
     */
    public static void setViewOnClickListeners(View.OnClickListener onClickListener, View... outViews) {
        // Null views are skipped. A null listener clears the existing one.
        for (View currentView : outViews) {
            if (currentView != null) {
                currentView.setOnClickListener(onClickListener);
            }
        }
    }

    /**
     * Adjust the margins by layout params.
     *
     * @param view The view that will have its margins adjusted.
     * @param leftMargin the left margin
     * @param topMargin the top margin
     * @param rightMargin the right margin
     * @param bottomMargin the bottom margin
     */
    public static void adjustLayoutMargins(View view, int leftMargin, int topMargin, int rightMargin,
                                           int bottomMargin) {
        if (view != null) {

            try {
                //Cast the layoutparams to a marginLayoutParams.
                final ViewGroup.MarginLayoutParams newLayout = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                newLayout.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
                // Setting the params back is what makes the view request a new layout with the
                // changed margins.
                view.setLayoutParams(newLayout);
            } catch (Throwable e) { //May have been changed to a margin layout.
                throw new AssertionError("This view doesn't contain a margin layout");
            }
        }
    }

    /**
     * Instead of always sending a view into this function we can use the parent view and the single view id
     * to adjust the margins by layout params.
     *
     * @param parentView The parent view containing the sub view
     * @param viewId the sub view id
     * @param leftMargin the left margin
     * @param topMargin the top Margin
     * @param rightMargin the right margin
     * @param bottomMargin the bottom margin
     */
    public static void adjustLayoutMargins(View parentView, int viewId, int leftMargin, int topMargin,
                                           int rightMargin, int bottomMargin) {
        if (parentView != null) {
            View outView = parentView.findViewById(viewId);
            adjustLayoutMargins(outView, leftMargin, topMargin, rightMargin, bottomMargin);
        }
    }

    /**
     * Set the alpha of the given view. An API lower than 11, the easiest way to do this is an AlphaAnimation lasting
     * 0ms, forever (until changed), and never fading, at the given alpha level.
     *
     * @param alpha The desired alpha level
     * @param view The view to alpha
     */
    public static void setViewAlpha(float alpha, View view) {

        // Depending on our platform, use the properties method, or the Animation method
        if (DeviceInfo.isAboveOrEqualToApiLevel(Build.VERSION_CODES.HONEYCOMB)) {
            // This changes the view's alpha property directly, and it stays until it is changed
            // again.
            view.setAlpha(alpha);
        } else {

            // Never fade from any alpha level to this alpha level
            AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
            animation.setDuration(0);
            // Without fill-after, the view would snap back to full opacity once the zero-length
            // animation ends.
            animation.setFillAfter(true);
            view.startAnimation(animation);
        }
    }

    /**
     * Function to calculate how many views can fit inside of a given viewGroup container.
     *
     * @param container The parent of the collection of views that you wish to calculate itemWidth views will fit.
     * @param adapterCount Number of items in the given list.
     * @param itemWidth The pixel width that each view/list item is using up in order to calculate how many items
     * can fit within the defined container.
     * @param minWidth The minimum number of items to return, to prevent horrific looking UI due to
     * the numberThatFits calculation returning 0.
     * @return Returns an integer containing the number of items/views that can reside inside of the containers width
     * bounds.
     */
    public static int getNumberThatFits(ViewGroup container, int adapterCount, int itemWidth, int minWidth) {

        //Find out how many elements can fit into the layout
        int numberThatFits = (int) Math.floor((double) container.getMeasuredWidth() / itemWidth);

        // If more items fit than both the adapter count and the minimum, only the adapter's items are needed.
        // Otherwise use the number that fits, but never less than the minimum.
        if ((numberThatFits > adapterCount) && (numberThatFits > minWidth)) {
            numberThatFits = adapterCount;
        } else if (numberThatFits < minWidth) {
            //We have to set it to the minWidth in all other cases so nothing looks terrible.
            numberThatFits = minWidth;
        }

        return numberThatFits;
    }


    /**
     * Sets the text of the TextView with the given id; does nothing when the text is null.
     */
    public static void setText(View parentView, int viewid, CharSequence text) {
        // Null text leaves the current text unchanged instead of clearing it.
        if (!(text == null || parentView == null)) {
            // The view found for this id must be a TextView, or the cast throws.
            final TextView cm = (TextView) parentView.findViewById(viewid);
            if (cm != null) {
                cm.setText(text);
            }
        }
    }

    /**
     * Sets the text of the TextView with the given id from a string resource.
     */
    public static void setText(View parentView, int viewid, int text) {
        if ((parentView != null)) {
            // The view found for this id must be a TextView, or the cast throws. The int is taken
            // as a string resource id, not as a number to show.
            final TextView cm = (TextView) parentView.findViewById(viewid);
            if (cm != null) {
                cm.setText(text);
            }
        }
    }

    /**
     * Set one or more widets associated checked state to be true or false.
     *
     * @param checked The new checked state for all of the wigets
     * @param widgets The varargs of the compound buttons which will need to be marked as checked or not checked
     */
    public static void setChecked(boolean checked, CompoundButton... widgets) {
        // Null widgets are skipped.
        for (CompoundButton current : widgets) {
            if (current != null) {
                current.setChecked(checked);
            }
        }
    }

    /**
     * Set one or more widets associated checked state to be true or false.
     *
     * @param parent The parent object either a view,fragment,or activity that will return the parent view
     * @param checked The new checked state for all of the wigets
     * @param ids The varargs of the compound buttons's id's which will need to be marked as checked or not checked
     */
    public static void setChecked(Object parent, boolean checked, int... ids) {
        if (parent != null) {
            final View outParentView = getParentView(parent);

            if (outParentView != null) {
                //Iterate over given ids and set the checked state of each compound button
                for (int id : ids) {
                    final View view = outParentView.findViewById(id);
                    // Ids that belong to views other than CompoundButtons are skipped instead of
                    // failing the cast.
                    if (view != null && view instanceof CompoundButton) {
                        CompoundButton widget = (CompoundButton) view;
                        widget.setChecked(checked);
                    }
                }
            }
        }

    }

    /**
     * The same layoutParams instance is handed to every child, so all children share its values.
     * The weight is forced to 1 on each pass, so any weight the caller set is overwritten.
     */
    private static void fillLinearLayoutInternal(LinearLayout linearLayout, BaseAdapter adapter,
                                                 LinearLayout.LayoutParams layoutParams) {
        // Remove the existing views then populate the layout
        linearLayout.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Be sure each position is taking up the same amount of weight so it's
            // fluid across all devices
            layoutParams.weight = 1f;

            //Insert the adapter's view at an index into the given LinearLayout with a given set of layoutParams.
            linearLayout.addView(adapter.getView(i, null, linearLayout), layoutParams);
        }
    }

    /**
     * Safely fill a {@link LinearLayout} with the values arranged by a {@link BaseAdapter}.
     *
     * @param linearLayout The layout to be filled
     * @param baseAdapter The base adapter matched up with the linearLayout
     * @param layoutParams The {@link LinearLayout.LayoutParams} given for the new list of views to be added to the
     * layout
     */
    public static void fillLinearLayout(final LinearLayout linearLayout, final BaseAdapter baseAdapter,
                                        final LinearLayout.LayoutParams layoutParams) {

        // The layout and the adapter are both used below, so neither can be null past this check.
        if (NullUtils.objectNull(linearLayout, baseAdapter)) {
            throw new RuntimeException("Both the linearLayout and baseAdapter were null when filling the linear layout");
        }

        // The layout is filled once right away, and again on each later data change.
        fillLinearLayoutInternal(linearLayout, baseAdapter, layoutParams);

        // Register for changes so we remove the old values if another set comes in
        baseAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // This rebuild runs on whatever thread notifies the adapter, which must therefore
                // be the UI thread.
                super.onChanged();
                fillLinearLayoutInternal(linearLayout, baseAdapter, layoutParams);
            }
        });
    }

    /**
     * A ViewGroup.LayoutParams representing "wrap_content" for both the width and the height
     *
     * @return The new layout params created with "wrap_content" for both the height and width
     */
    public static ViewGroup.LayoutParams newWrapContent() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * A ViewGroup.LayoutParams representing "match_parent" for both the width and the height
     *
     * @return The new layout params created with "match_parent" for both the height and width
     */
    public static ViewGroup.LayoutParams newMatchParent() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * A ViewGroup.LayoutParams representing "match_parent" for the width and "wrap_content" for the height
     *
     * @return The new layout params created with "match_parent" for width and "wrap_content" for height
     */
    public static ViewGroup.LayoutParams newMatchWrap() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * A ViewGroup.LayoutParams representing "wrap_content" for the width and "match_parent" for the height
     *
     * @return The new layout params created with "wrap_content" for width and "match_parent" for height
     */
    public static ViewGroup.LayoutParams newWrapMatch() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Create a new ViewGroup.LayoutParams with the given weights
     *
     * @param widthWeight Weight for the width passed to DeviceInfo.getScreenWidth, or a value that is not positive
     * which is used as is
     * @param heightWeight Weight for the height passed to DeviceInfo.getScreenHeight, or a value that is not positive
     * which is used as is
     *
     * @return The new layout params created
     */
    public static ViewGroup.LayoutParams newLayoutParams(int widthWeight, int heightWeight) {
        // Values that are not positive pass through unchanged, so MATCH_PARENT (-1) and
        // WRAP_CONTENT (-2) can be given directly. Positive values go through DeviceInfo.
        int width = widthWeight > 0 ? DeviceInfo.getScreenWidth(widthWeight) : widthWeight;
        int height = heightWeight > 0 ? DeviceInfo.getScreenHeight(heightWeight) : heightWeight;

        return new ViewGroup.LayoutParams(width, height);
    }

    /**
     * Ellipsize the specified text view. Except don't do it per-line, do it for the entire box. You want to
     * ellipsize the complete textview so it doesn't get
     * clipped. The way the {@link TextUtils}
     * {@link TextUtils#ellipsize(CharSequence, TextPaint, float, TextUtils.TruncateAt)} method is build is that it
     * only works on a single line.
     * For our custom purposes we take the width of the {@link TextView} we want to ellipsize and multiply it out by the
     * size. We then take this width and get the TextView's text and TextPaint in order to calculate the disaply text.
     *
     * @param textView The text view to ellipsize
     * @param size The number of lines to ellipsize to
     * @param flag Where the text should be truncated
     */
    public static void ellipsizeText(final TextView textView, final int size, final TextUtils.TruncateAt flag) {
        //If the TextView or next parameter are invalid or nothing simply return.
        if (textView != null && size != 0) {
            // Ellipsize and max lines are set right away, so the view is bounded even before the
            // posted task runs.
            textView.setEllipsize(flag);
            textView.setMaxLines(size);
            //Wait until the view is laid out so its width is known
            textView.post(new Runnable() {
                public void run() {

                    //The width of the view multiplied by the number of lines
                    float lineByLinePixelSize = textView.getWidth() * size;
                    TextPaint paint = textView.getPaint();

                    //Initiate a new ellipizied text via the TextUtils
                    String clearText = StringUtils.stringNotNullOrEmpty(String.valueOf(textView.getText())) ?
                                       textView.getText().toString() :
                                       "";

                    //Transform the old text and set the new one in the UI
                    final CharSequence ellipsizedText = TextUtils
                            .ellipsize(clearText, paint, lineByLinePixelSize, flag);
                    // The shortened text replaces the original, so calling this again works on the
                    // already cut text.
                    textView.setText(ellipsizedText);
                }
            });
        }
    }

    /**
     * Method acts in a similar fashion as the ellipeize text method, except defaults to the TruncateAt.END flagged.
     *
     * @param textView The texview that needs to be recalculated and ellipesized.
     * @param size The number of lines to ellipsize to.
     */
    public static void ellipsizeText(final TextView textView, final int size) {
        // The text is truncated at the end.
        ellipsizeText(textView, size, TextUtils.TruncateAt.END);
    }

    /**
     * Method that sets the visbility of a  number of views inside a parent view to either visible/gone depending
     * on the boolean value.
     *
     * @param parentView The parents view/activity/fragment the views are contained inside of.
     * @param isVisible True for views to be visible, false for the views to be gone.
     * @param views The views that need to be either visible or gone depending on isVisible.
     */
    public static void setVisibleOrGone(Object parentView, boolean isVisible, int... views) {
        //Condition is true, isVisibile
        if (isVisible) {
            //Iterate over the views and set them to visible.
            for (int currentView : views) {
                // The parent is resolved again for each id. An unsupported parent type throws only
                // if at least one id is given.
                setViewsVisible(parentView, currentView);
            }

            //Our condition is false, !isVisible;
        } else {
            //Iterate over the views and set them to gone.
            for (int currentView : views) {
                // The views are set to GONE, so they take up no layout space.
                setViewsGone(parentView, currentView);
            }
        }
    }
}
