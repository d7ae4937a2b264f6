// Stand-in for the app's real backend, which can't be had here: turns a logged-workout form the app
// posts into the stored workout (blocks, exercises, sets) and works out its totals and records.
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class Workouts
{
	private Workouts()
	{
	}

	/**
	 * Blocks from the form's "blocks_attributes" (each as UserWorkoutBlockForm.toJSON() writes it:
	 * "exercises_attributes", then "workout_exercise_sets_attributes") into the stored shape:
	 * blocks[].exercises[].workout_exercise_sets[].
	 */
	static JSONArray blocksFromForm(Store store, JSONArray formBlocks, long workoutId, long time)
	{
		JSONArray blocks = new JSONArray();
		for (int b = 0; b < formBlocks.size(); b++) {
			JSONObject form = formBlocks.getJSONObject(b);
			JSONObject block = copy(form, "plan_block_id", "name", "rounds", "time", "block_type", "instructions", "save_metric");
			JSONArray exercises = new JSONArray();
			JSONArray formExercises = form.getJSONArray("exercises_attributes");
			for (int e = 0; formExercises != null && e < formExercises.size(); e++) {
				JSONObject formExercise = formExercises.getJSONObject(e);
				JSONObject exercise = copy(formExercise, "exercise_id", "plan_exercise_id", "notes", "rest", "fields", "instructions", "save_metric");
				JSONObject known = store.find("exercises", formExercise.getLongValue("exercise_id"));
				exercise.put("name", known == null ? "" : known.getString("name"));
				exercise.put("total_calories", formExercise.getLongValue("calories"));
				exercise.put("workout_id", workoutId);
				exercise.put("created_at", time);
				exercise.put("updated_at", time);
				JSONArray sets = new JSONArray();
				JSONArray formSets = formExercise.getJSONArray("workout_exercise_sets_attributes");
				for (int s = 0; formSets != null && s < formSets.size(); s++) {
					JSONObject set = copy(formSets.getJSONObject(s), "reps", "weight", "distance", "distance_measurement", "time");
					set.put("created_at", time);
					set.put("updated_at", time);
					sets.add(set);
				}
				exercise.put("workout_exercise_sets", sets);
				exercises.add(exercise);
			}
			block.put("exercises", exercises);
			blocks.add(block);
		}
		return blocks;
	}

	/**
	 * Totals of every exercise and of the workout. A set scores one point a rep plus one a minute;
	 * weight totals are reps x weight. With a store, each weighted set is marked "pr" when it beats
	 * the user's heaviest earlier set of that exercise.
	 */
	static void computeTotals(JSONObject workout, Store records)
	{
		double weight = 0, distance = 0;
		long time = 0, calories = 0, points = 0;
		JSONArray blocks = workout.getJSONArray("blocks");
		for (int b = 0; blocks != null && b < blocks.size(); b++) {
			JSONArray exercises = blocks.getJSONObject(b).getJSONArray("exercises");
			for (int e = 0; exercises != null && e < exercises.size(); e++) {
				JSONObject exercise = exercises.getJSONObject(e);
				double best = records == null ? 0 : heaviest(records, workout, exercise.getLongValue("exercise_id"));
				long exReps = 0, exTime = 0, exPoints = 0;
				double exWeight = 0, exDistance = 0;
				JSONArray sets = exercise.getJSONArray("workout_exercise_sets");
				for (int s = 0; sets != null && s < sets.size(); s++) {
					JSONObject set = sets.getJSONObject(s);
					long reps = (long) number(set.get("reps"));
					double setWeight = number(set.get("weight"));
					long setTime = (long) number(set.get("time"));
					long setPoints = reps + setTime / 60;
					set.put("total_points", setPoints);
					if (records != null) {
						set.put("pr", setWeight > 0 && setWeight > best);
						set.put("sr", false);
						best = Math.max(best, setWeight);
					}
					exReps += reps;
					exWeight += setWeight * Math.max(reps, 1);
					exTime += setTime;
					exDistance += number(set.get("distance"));
					exPoints += setPoints;
				}
				exercise.put("total_reps", exReps);
				exercise.put("total_weight", exWeight);
				exercise.put("total_time", exTime);
				exercise.put("total_distance", exDistance);
				exercise.put("total_points", exPoints);
				weight += exWeight;
				distance += exDistance;
				time += exTime;
				calories += exercise.getLongValue("total_calories");
				points += exPoints;
			}
		}
		if (workout.getLongValue("total_time") <= 0) {
			workout.put("total_time", time);
		}
		workout.put("total_weight", weight);
		workout.put("total_distance", distance);
		workout.put("total_calories", calories);
		workout.put("total_points", points);
	}

	private static double heaviest(Store store, JSONObject workout, long exerciseId)
	{
		double best = 0;
		long userId = workout.getLongValue("user_id");
		for (JSONObject other : store.where("workouts", w -> w.getLongValue("user_id") == userId && w != workout)) {
			JSONArray blocks = other.getJSONArray("blocks");
			for (int b = 0; blocks != null && b < blocks.size(); b++) {
				JSONArray exercises = blocks.getJSONObject(b).getJSONArray("exercises");
				for (int e = 0; exercises != null && e < exercises.size(); e++) {
					JSONObject exercise = exercises.getJSONObject(e);
					JSONArray sets = exercise.getJSONArray("workout_exercise_sets");
					for (int s = 0; exercise.getLongValue("exercise_id") == exerciseId && sets != null && s < sets.size(); s++) {
						best = Math.max(best, number(sets.getJSONObject(s).get("weight")));
					}
				}
			}
		}
		return best;
	}

	/** Numbers may come as numbers or numeric strings; anything else counts as 0. */
	static double number(Object value)
	{
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		try {
			return value == null ? 0 : Double.parseDouble(value.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static JSONObject copy(JSONObject from, String... keys)
	{
		JSONObject to = new JSONObject(true);
		for (String key : keys) {
			if (from.get(key) != null) {
				to.put(key, from.get(key));
			}
		}
		return to;
	}
}
