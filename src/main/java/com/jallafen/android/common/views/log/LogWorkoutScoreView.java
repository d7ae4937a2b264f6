/*
 * Builds a horizontal score row from a workout form. The form's scoreType is split on underscores,
 * time entries are dropped and volume is renamed load. One number cell is added per remaining
 * type, up to nine, and together they share two thirds of the width. A final Rx toggle takes the
 * last third. Child cells report to this view, which passes their messages on to its own delegate.
 * Each setWorkoutForm call rebuilds every child.
 */
package com.jallafen.android.common.views.log;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LogWorkoutScoreView extends LinearLayout implements MessageDelegate
{
    private static final String TAG = LogWorkoutScoreView.class.getSimpleName();

    protected WeakReference<MessageDelegate> messageDelegateRef;
    private UserWorkoutFormObject workoutForm;

    public LogWorkoutScoreView(Context context)
    {
        super(context);

        setupUI(context);
    }

    public LogWorkoutScoreView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setupUI(context);
    }

    public LogWorkoutScoreView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        setupUI(context);
    }

    /**
     * Left empty because every child comes from updateMainUi.
     */
    protected void setupUI(Context context)
    {

    }

    public void setMessageDelegate(MessageDelegate messageDelegate)
    {
        this.messageDelegateRef = new WeakReference<>(messageDelegate);
    }

    public void setWorkoutForm(UserWorkoutFormObject workoutForm)
    {
        this.workoutForm = workoutForm;

        updateMainUi();
    }

    protected void updateMainUi()
    {
        // Old children are removed first, so a null form or empty scoreType leaves the row empty,
        // with no Rx toggle.
        removeAllViews();

        if (workoutForm == null
         || StringUtils.isEmpty(workoutForm.getScoreType()))
        {
            return;
        }

        List<String> types = Arrays.asList(workoutForm.getScoreType().split("_"));

        List<String> validTypes = new ArrayList<>(Collections2.filter(types, new Predicate<String>()
        {
            @Override
            public boolean apply(String input)
            {
                return ! input.equals("time");
            }
        }));

        // For example, "time_reps_volume" becomes ["reps", "volume"] after filtering and then
        // ["reps", "load"].
        List<String> scoreTypes = new ArrayList<>(Collections2.transform(validTypes, new Function<String, String>()
        {
            @Override
            public String apply(String item)
            {
                if (item.equals("volume"))
                {
                    return "load";
                }

                return item;
            }
        }));

        float fillWeight = 0.0f;
        if (scoreTypes.size() > 0)
        {
            // The number cells share two thirds of the width: two types give 2/3/2 = 1/3 each.
            // With no types the weight stays 0 and only the toggle is added.
            fillWeight = 2.0f / 3.0f / scoreTypes.size();
        }

        setWeightSum(1.0f);
        setGravity(Gravity.RIGHT);

        Context context = getContext();

        // These words form the property suffixes scoreValueOne to scoreValueNine. Types beyond the
        // ninth get no cell.
        String[] numbers = new String[] { "one", "two", "three", "four", "five", "six", "seven", "eight", "nine" };

        for (int i = 0; i < scoreTypes.size() && i < numbers.length; i ++)
        {
            final String type = scoreTypes.get(i);

            final String number = numbers[i];

            class TypedPropMap extends HashMap<String, Object> implements Map<String, Object>
            {
                TypedPropMap()
                {
                    put("type", StringUtils.capitalize(type));
                    // Slots follow the position in the filtered list, so in "time_reps" the reps
                    // value goes to scoreValueOne.
                    put("propName", "scoreValue" + StringUtils.capitalize(number));
                }
            }
            final Map<String, Object> map = new TypedPropMap();

            // A missing form value shows as 0.0. A present value must be a Double, or the cast
            // throws.
            Double value = 0.0;
            if (workoutForm.get("scoreValue" + StringUtils.capitalize(number)) != null)
            {
                value = (Double) workoutForm.get("scoreValue" + StringUtils.capitalize(number));
            }
            map.put("value", value);

            LogWorkoutScoreValueView view = new LogWorkoutScoreNumberView(context);
            view.setData(map);
            view.setMessageDelegate(this);

            LinearLayout.LayoutParams params
              = new LinearLayout.LayoutParams(0,
                                              LayoutParams.MATCH_PARENT,
                                              fillWeight);
            view.setLayoutParams(params);

            addView(view);
        }

        class RxMap extends HashMap<String, Object> implements Map<String, Object>
        {
            RxMap()
            {
                put("propName", "isRx");
                // getRx may give null, and the toggle then keeps its default state.
                put("value", workoutForm.getRx());
            }
        }
        RxMap rxData = new RxMap();

        LogWorkoutScoreValueView view = new LogWorkoutScoreToggleView(context);
        view.setData(rxData);
        view.setMessageDelegate(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                                                                         LayoutParams.MATCH_PARENT,
                                                                         1.0f / 3.0f);
        // Weights sum to at most 1, so the toggle sits at the right edge even when no number cells
        // take space.
        params.gravity = Gravity.RIGHT;
        view.setLayoutParams(params);

        addView(view);
    }

    @Override
    public void handleMessage(String message, Object data)
    {
        // setMessageDelegate must have been called before any child sends a message. A collected
        // delegate drops the message.
        if (messageDelegateRef.get() != null)
        {
            messageDelegateRef.get().handleMessage(message, data);
        }
    }
}
