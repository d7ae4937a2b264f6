/*
 * Builds a map of suggested values for an exercise: a "sets" count plus per-set lists under
 * "reps", "weights", "times" and "distances". The one-argument form takes them from the user's
 * logged sets. The two-argument forms start from that and overwrite entries with the plan or
 * alternative exercise's own targets where these are set. Each filled map is passed through pad,
 * which copies it by serialization and extends each short list with its last entry so there is one
 * entry per set.
 */
package com.jallafen.android.common.utils;

import android.util.Log;

import com.jallafen.android.common.models.AltExercise;
import com.jallafen.android.common.models.PlanWorkoutBlockExercise;
import com.jallafen.android.common.models.UserWorkoutBlockExercise;
import com.jallafen.android.common.models.UserWorkoutBlockExerciseSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExerciseSuggestionUtils
{
	public static Map<String, Object> suggestedValues(UserWorkoutBlockExercise userExercise, PlanWorkoutBlockExercise programExercise)
	{
		Map<String, Object> suggested = suggestedValues(userExercise);
		int sets = programExercise.getSets();

		// Program values replace history only when the program gives a positive set count, and
		// each list replaces history only if its first entry is positive. E.g. with 3 logged sets,
		// a program with 5 sets and reps [10] gives sets 5 and reps padded to five 10s, while
		// weights stay from history and grow from 3 to 5 entries using the last weight.
		if (sets > 0)
		{
			suggested.put("sets", programExercise.getSets());

			if (programExercise.getRepNumbers().size() > 0 && programExercise.getRepNumbers().get(0) > 0)
			{
				suggested.put("reps", programExercise.getRepNumbers());
			}
			if (programExercise.getWeightNumbers().size() > 0 && programExercise.getWeightNumbers().get(0) > 0)
			{
				suggested.put("weights", programExercise.getWeightNumbers());
			}
			if (programExercise.getTimeNumbers().size() > 0 && programExercise.getTimeNumbers().get(0) > 0)
			{
				suggested.put("times", programExercise.getTimeNumbers());
			}
			if (programExercise.getDistanceNumbers().size() > 0 && programExercise.getDistanceNumbers().get(0) > 0)
			{
				suggested.put("distances", programExercise.getDistanceNumbers());
			}
		}

		suggested =  pad(suggested);

		return suggested;
	}

	public static Map<String, Object> suggestedValues(UserWorkoutBlockExercise userExercise, AltExercise programExercise)
	{
		// Follows the same rules as the plan overload, applied to an alternative exercise.
		Map<String, Object> suggested = suggestedValues(userExercise);
		int sets = programExercise.getSets();

		if (sets > 0)
		{
			suggested.put("sets", programExercise.getSets());

			if (programExercise.getRepNumbers().size() > 0 && programExercise.getRepNumbers().get(0) > 0)
			{
				suggested.put("reps", programExercise.getRepNumbers());
			}
			if (programExercise.getWeightNumbers().size() > 0 && programExercise.getWeightNumbers().get(0) > 0)
			{
				suggested.put("weights", programExercise.getWeightNumbers());
			}
			if (programExercise.getTimeNumbers().size() > 0 && programExercise.getTimeNumbers().get(0) > 0)
			{
				suggested.put("times", programExercise.getTimeNumbers());
			}
			if (programExercise.getDistanceNumbers().size() > 0 && programExercise.getDistanceNumbers().get(0) > 0)
			{
				suggested.put("distances", programExercise.getDistanceNumbers());
			}
		}

		suggested =  pad(suggested);

		return suggested;
	}

	public static Map<String, Object> suggestedValues(UserWorkoutBlockExercise workoutExercise)
	{
		Map<String, Object> suggested = new HashMap<>();

		// A null exercise, or one with no logged sets, gives an empty map that is not padded.
		if (workoutExercise == null)
		{
			return suggested;
		}

		List<UserWorkoutBlockExerciseSet> previousExerciseSets = workoutExercise.getSets();

		if (previousExerciseSets != null && previousExerciseSets.size() >= 1)
		{
			suggested.put("sets", previousExerciseSets.size());

			List<Integer> reps = new ArrayList<>();
			for (UserWorkoutBlockExerciseSet set : previousExerciseSets)
			{
				reps.add(set.getReps());
			}

			suggested.put("reps", reps);

			List<Double> weights = new ArrayList<>();
			for (UserWorkoutBlockExerciseSet set : previousExerciseSets)
			{
				// Weights are rounded to whole numbers but kept as Double, e.g. 22.6 becomes 23.0.
				weights.add(new Double(Math.round(set.getWeight())));
			}

			suggested.put("weights", weights);

			List<Integer> times = new ArrayList<>();
			for (UserWorkoutBlockExerciseSet set : previousExerciseSets)
			{
				// A set with no time gives a null entry, as distances do.
				times.add(set.getTime() != null ? set.getTime().intValue() : null);
			}

			suggested.put("times", times);

			List<Double> distances = new ArrayList<>();
			for (UserWorkoutBlockExerciseSet set : previousExerciseSets)
			{
				distances.add(set.getDistance());
			}

			suggested.put("distances", distances);

			suggested = pad(suggested);

			return suggested;

		}

		return suggested;
	}

	public static Map<String, Object> pad(Map<String, Object> suggested)
	{
		// Hack to deep clone objects
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(suggested);
			ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
			ObjectInputStream in = new ObjectInputStream(bis);
			// After this copy, padding grows the copied lists rather than the lists returned by
			// the exercise getters. If serialization fails, the error is logged and padding
			// continues on the original map.
			suggested = (Map<String, Object>) in.readObject();
		}
		catch(Exception e)
		{
			Log.e("", "" + e.getMessage());
			Log.e("", "" + Log.getStackTraceString(e));
		}

		Integer sets = (Integer)suggested.get("sets");

        List<String> keys = Arrays.asList("reps", "weights", "times", "distances");

		// Pad the other lists with their last entry so each set has one
		for (String key : keys)
		{
			List<Object> value = (List<Object>)suggested.get(key);

			// Missing or empty lists are left alone, and lists longer than sets are not trimmed;
			// e.g. sets 4 and weights [20.0, 25.0] become [20.0, 25.0, 25.0, 25.0].
			if (value != null && value.size() > 0 && value.size() < sets)
			{
				for(int i = value.size(); i < sets; i++)
					value.add(value.get(value.size() - 1));
			}
		}
		return suggested;
	}

}
