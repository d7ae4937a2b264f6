/*
 * Models one exercise within a plan workout block, built from a JSON object. The constructor
 * copies the scalar and string fields. It then expands the comma-separated per-set strings for
 * reps, weights, times and distances into lists with one entry per set, using the static generate
 * helpers. A set's weight comes from the parsed weight string, or from the user's matching rep max
 * scaled by that set's percentage when both exist; recalculateWeightNumbersForUser redoes this for
 * a given user. exerciseSummary and exerciseDirections turn the stored data into display text.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.formstrategies.MetricConversionStrategy;
import com.jallafen.android.common.utils.DateUtils;
import com.lorretor.android.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class PlanWorkoutBlockExercise implements Serializable
{
	public enum BlockCellState
	{
		NONE, FIRST, MEMBER, LAST
	}

	protected Boolean eachSide = false;
	protected Long planExerciseId;
	protected Long exerciseId = new Long(0);
	protected Long planWorkoutId = 0l;
	protected Long repMaxExerciseId = 0l;
	protected Integer sortOrder = 0;
	protected Integer sets = 0;
	protected Integer hours = 0;
	protected Integer minutes = 0;
	protected Integer seconds = 0;
	protected Integer rest = 0;
	/**
	 * Raw comma-separated per-set values as received from JSON. An entry may be a range such as
	 * "8-12", of which the numeric helpers keep only the lower bound.
	 */
	protected String setsString = "";
	protected String repsString = "";
	protected String weightsString = "";
	protected String timesString = "";
	protected String distancesString = "";
	protected String name = "";
	protected String repMaxCount = "";
	protected String defaultDistanceUnitType = "";
	protected String summary = "";
	protected String summaryMetric = "";
	protected String instructions = "";
	/**
	 * Unlike the other fields, this has no default, so it stays null when the JSON has no
	 * save_metric.
	 */
	protected Boolean saveMetric;
	
	
	protected ArrayList<AltExercise> alternateExercises = new ArrayList<>();
	/**
	 * Percent of the rep max weight for each set, matched by set index. When it is empty, weights
	 * come only from weightsString.
	 */
	protected ArrayList<Integer> repMaxPercentages = new ArrayList<>();
	/**
	 * Names of the measures this exercise records. exerciseSummary includes reps, weight, time or
	 * distance only when the name is listed here.
	 */
	protected ArrayList<String> fields = new ArrayList<>();
	
	/**
	 * Derived per-set lists, each with sets entries. They are rebuilt only by the constructor, and
	 * weightNumbers also by recalculateWeightNumbersForUser.
	 */
	protected List<Integer> repNumbers = new ArrayList<>();
	protected List<String> repStrings = new ArrayList<>();
	protected List<Double> weightNumbers = new ArrayList<>();
	protected List<Integer> timeNumbers = new ArrayList<>();
	protected List<Double> distanceNumbers = new ArrayList<>();

	public Boolean getSaveMetric() { return saveMetric; }
	public Boolean getEachSide() { return eachSide; }
	public Long getPlanExerciseId() { return planExerciseId; }
	public Long getExerciseId() { return exerciseId; }
	public Long getPlanWorkoutId() { return planWorkoutId; }
	public Long getRepMaxExerciseId() { return repMaxExerciseId; }
	public Integer getSets() { return sets; }
	public Integer getHours() { return hours; }
	public Integer getMinutes() { return minutes; }
	public Integer getSeconds() { return seconds; }
	public Integer getRest() { return rest; }
	public String getSetsString() { return setsString; }
	public String getName() { return name; }
	public String getRepMaxCount() { return repMaxCount; }
	public String getDefaultDistanceUnitType() { return defaultDistanceUnitType; }
	public String getInstructions() { return instructions; }
	public List<Double> getWeightNumbers() { return weightNumbers; }
	public List<Integer> getTimeNumbers() { return timeNumbers; }
	public List<Double> getDistanceNumbers() { return distanceNumbers; }
	public List<AltExercise> getAlternateExercises() { return alternateExercises; }
	public List<Integer> getRepMaxPercentages() { return repMaxPercentages; }
	public List<String> getFields() { return fields; }
	public List<Integer> getRepNumbers() { return repNumbers; }
	public List<String> getRepStrings() { return repStrings; }
	

	/**
	 * Reads the leading count of a sets display: "3-5" gives 3, "4" gives 4, and anything
	 * unparsable gives 0. The argument must be non-null because indexOf is called on it.
	 */
	public static Integer extractSetsNumber(String setsDisplay)
	{
		if (setsDisplay.indexOf("-") >= 0)
		{
			return NumberUtils.toInt(setsDisplay.split("-")[0], 0);
		}
		return NumberUtils.toInt("" + setsDisplay, 0);
	}
	
	
	
    /**
     * Expands a comma-separated string into exactly numberOfSets integers, or none when that count
     * is zero or negative. For "10, 8-12" with 3 sets, "10" gives 10, "8-12" is cut to 8, and the
     * third set reuses the first entry, giving [10, 8, 10]. Null or empty input acts as "0".
     */
    public static List<Integer> generateIntegerNumbers(String rawString, Integer numberOfSets)
    {
    	if (rawString == null)
    	{
    		rawString = "";
    	}
    	
    	List<Integer> res = new ArrayList<>();
    	List<String> numberList = Arrays.asList(rawString.split(","));
    	// Splitting an empty string yields one empty element, so that case is treated like having
    	// no values.
    	if (numberList.size() == 0 || (numberList.size() == 1 && numberList.get(0).length() == 0))
    	{
    		numberList = new ArrayList<>(Arrays.asList("0"));
    	}
    	
    	for (int i = 0; i < numberOfSets; i ++)
    	{
    		// sets beyond the listed values reuse the first value
    		String strVal = numberList.get(0);
    		if (i < numberList.size())
    		{
    			strVal = numberList.get(i);
    		}
    		
    		strVal = strVal.trim();
    		// -1 is mapped to 0 explicitly; any other value containing a dash is treated as a
    		// range below.
    		if (strVal.equals("-1"))
    		{
    			strVal = "0";
    		}
    		
    		// Keeps the part before the first dash, so "8-12" becomes "8". A negative such as "-5"
    		// becomes an empty string, which fails to parse and is stored as 0.
    		if (strVal.indexOf("-") >= 0)
    		{
    			strVal = strVal.split("-")[0];
    		}
    		
    		try {
    			int val = Integer.parseInt(strVal);
    			res.add(val);
    		}
    		catch (Exception e)
    		{
    			// Unparsable entries, such as words or the empty items from ",,", count as 0, so
    			// the list keeps one entry per set.
    			res.add(0);
    		}
    	}
    	return res;
    }
    
    
    
    /**
     * Same expansion as generateIntegerNumbers but parsing doubles, so "12.5,10" with 3 sets gives
     * [12.5, 10.0, 12.5].
     */
    public static List<Double> generateDoubleNumbers(String rawString, Integer numberOfSets)
    {
    	if (rawString == null)
    	{
    		rawString = "";
    	}
    	
    	List<Double> res = new ArrayList<>();
    	List<String> numberList = Arrays.asList(rawString.split(","));
    	if (numberList.size() == 0)
    	{
    		numberList = new ArrayList<>(Arrays.asList("0"));
    	}
    	else if (numberList.size() == 1 && numberList.get(0).length() == 0)
    	{
    		numberList = new ArrayList<>(Arrays.asList("0"));
    	}
    	
    	for (int i = 0; i < numberOfSets; i ++)
    	{
    		String strVal = numberList.get(0);
    		if (i < numberList.size())
    		{
    			strVal = numberList.get(i);
    		}
    		
    		strVal = strVal.trim();
    		if (strVal.equals("-1"))
    		{
    			strVal = "0";
    		}
    		
    		if (strVal.indexOf("-") >= 0)
    		{
    			strVal = strVal.split("-")[0];
    		}
    		
    		try {
    			double val = Double.parseDouble(strVal);
    			res.add(val);
    		}
    		catch (Exception e)
    		{
    			res.add(0d);
    		}
    	}
    	return res;
    }
    
    
    /**
     * Same expansion but keeps each entry's trimmed text, so ranges and words survive. "8-12" with
     * 2 sets gives ["8-12", "8-12"]; "-1" is kept as written here.
     */
    public static List<String> generateFieldStrings(String rawString, Integer numberOfSets)
    {
    	if (rawString == null)
    	{
    		rawString = "";
    	}
    	
    	List<String> res = new ArrayList<>();
    	List<String> numberList = Arrays.asList(rawString.split(","));
    	if (numberList.size() == 0 || (numberList.size() == 1 && numberList.get(0).length() ==0))
    	{
    		numberList = new ArrayList<>(Arrays.asList("0"));
    	}
    	
    	for (int i = 0; i < numberOfSets; i ++)
    	{
    		String strVal = numberList.get(0);
    		if (i < numberList.size())
    		{
    			strVal = numberList.get(i);
    		}
    		
    		strVal = strVal.trim();
    		res.add(strVal);
    	}
    	return res;
    }
    
    
    /**
     * Uses the current user's rep maxes; this is the form the constructor calls.
     */
    public List<Double> generateWeightNumbers(String weightsString, Integer numberOfSets)
    {
    	return generateWeightNumbers(weightsString, numberOfSets, User.currentUser());
    }
    
    
    
    /**
     * Builds per-set weights. A set with a percentage gets that share of the rep max weight when
     * one is found; otherwise it gets the parsed entry from weightsString. With a rep max of 200
     * and percentages [75, 80] over 3 sets, the result is 150.0, 160.0, then the third parsed
     * entry.
     */
    public List<Double> generateWeightNumbers(String weightsString, Integer numberOfSets, User user)
    {
    	List<Double> numberList = generateDoubleNumbers(weightsString, numberOfSets);
    	List<Double> res = new ArrayList<>();
    	
    	Integer maxWeight = getRepMaxWeight(user);
    	
    	for (int i = 0; i < numberOfSets; i ++)
    	{
    		// A maxWeight of 0 means no matching rep max, so percentages are ignored and the
    		// listed weights are used for every set.
    		if (repMaxPercentages.size() > i && maxWeight > 0)
    		{
    			Integer aPercentage = repMaxPercentages.get(i);
    			double computedWeight =  maxWeight * (aPercentage / 100.0);
    			res.add(computedWeight);
    		}
    		else if (i < numberList.size())
    		{
    			res.add(numberList.get(i));
    		}
    		else
    		{
    			res.add(new Double(NumberUtils.toDouble(weightsString)));
    		}
    	}
    	return res;
    }
    
    

    /**
     * Returns the weight, truncated to an int, of the user's rep max whose exercise id equals
     * repMaxExerciseId and whose rep count equals repMaxCount. It returns 0 when there are no
     * percentages, no maxes or no match, and skips the lookup entirely when percentages are
     * absent. The user must be non-null once percentages exist.
     */
    public Integer getRepMaxWeight(User user)
    {
    	
    	if (this.repMaxPercentages.size() < 1)
    		return 0;
    	
		List<User.UserRepMax> maxes = user.getRepMaxes();
		if (maxes == null)
			return 0;
		
		for (User.UserRepMax repMax: maxes)
    	{
    		// Only a count made of digits is compared, since new Long(repMaxCount) throws
    		// NumberFormatException when the count is empty or non-numeric.
    		if (repMax.exerciseId.equals(repMaxExerciseId) && NumberUtils.isDigits(this.repMaxCount) && repMax.reps.equals(new Long(this.repMaxCount)))
    		{
    			return repMax.weight.intValue();
    		}
    	}
    	return 0;
    }
    
    
    /**
     * Recomputes the weights from the same raw string and set count for the given user, so
     * percentage-based weights follow that user's rep maxes rather than those of the user current
     * at construction.
     */
    public void recalculateWeightNumbersForUser(User user)
    {
    	this.weightNumbers = this.generateWeightNumbers(this.weightsString, this.sets, user);
    }

    public PlanWorkoutBlockExercise(JSONObject json)
    {
    	// Numbers are read through their string form, so JSON numbers, numeric strings and missing
    	// keys all work. A missing key becomes "null", which fails to parse and yields 0, and a
    	// value like 4.0 becomes 4.
    	eachSide = new Boolean(BooleanUtils.toBoolean("" + json.get("each_side")));
		exerciseId = new Double(NumberUtils.toDouble("" + json.get("exercise_id"), 0.0)).longValue();
		planWorkoutId = new Double(NumberUtils.toDouble("" + json.get("plan_workout_id"), 0.0)).longValue();
		repMaxExerciseId = new Double(NumberUtils.toDouble("" + json.get("rep_max_exercise_id"), 0.0)).longValue();
		// Unlike the other numbers, sortOrder is parsed as an int, so a decimal value such as 2.5
		// falls back to 0.
		sortOrder = new Double(NumberUtils.toInt("" + json.get("sort_order"), 0)).intValue();
		sets = new Double(NumberUtils.toDouble("" + json.get("sets"), 0.0)).intValue();
		hours = new Double(NumberUtils.toDouble("" + json.get("hours"), 0.0)).intValue();
		minutes = new Double(NumberUtils.toDouble("" + json.get("minutes"), 0.0)).intValue();
		seconds = new Double(NumberUtils.toDouble("" + json.get("seconds"), 0.0)).intValue();
		rest = new Double(NumberUtils.toDouble("" + json.get("rest"), 0.0)).intValue();
    	
        // String and object fields are replaced only when present, so missing keys keep the
        // defaults declared above.
        if( json.getBoolean("save_metric") != null ) {
        	saveMetric = json.getBoolean("save_metric");
        }
        if( json.getLong("id") != null ) {
            planExerciseId = json.getLong("id");
        }
        if( json.getString("name") != null ) {
        	name = json.getString("name");
        }
        if( json.getString("sets_string") != null ) {
        	setsString = json.getString("sets_string");
        }
        if( json.getString("reps_string") != null ) {
        	repsString = json.getString("reps_string");
        }
        if( json.getString("weight") != null ) {
        	weightsString = json.getString("weight");
        }
        if( json.getString("time") != null ) {
        	timesString = json.getString("time");
        }
        if( json.getString("distance") != null ) {
        	distancesString = json.getString("distance");
        }
        if( json.getString("rep_max_count") != null ) {
        	repMaxCount = json.getString("rep_max_count");
        }
        if( json.getString("distance_measurement") != null ) {
        	defaultDistanceUnitType = json.getString("distance_measurement");
        }
        if( json.getString("summary") != null ) {
        	summary = json.getString("summary");
        }
        if( json.getString("summary_metric") != null ) {
        	summaryMetric = json.getString("summary_metric");
        }
        if( json.getString("instructions") != null ) {
        	instructions = json.getString("instructions");
        }
        
        if( json.getJSONArray("alternate_exercises") != null ) {
        	this.alternateExercises = new ArrayList<AltExercise>();
            JSONArray jRow = json.getJSONArray("alternate_exercises");
            for(int kk=0; kk<jRow.size(); kk++) {
               JSONObject jj = jRow.getJSONObject(kk);
               this.alternateExercises.add(new AltExercise(jj));
            }
        }
        
        if( json.getJSONArray("rep_max_percentages") != null ) {
        	this.repMaxPercentages = new ArrayList<Integer>();
            JSONArray jRow = json.getJSONArray("rep_max_percentages");
            for(int kk=0; kk<jRow.size(); kk++) {
               Integer jj = jRow.getInteger(kk);
               this.repMaxPercentages.add(jj);
            }
        }
        
        if( json.getJSONArray("fields") != null ) {
        	this.fields = new ArrayList<String>();
            JSONArray jRow = json.getJSONArray("fields");
            for(int kk=0; kk<jRow.size(); kk++) {
            	 String jj = jRow.getString(kk);
                 this.fields.add(jj);
            }
        }
        
        // Alternate exercises take this exercise's sort order.
        for (int i = 0; i < this.alternateExercises.size(); i ++)
        {
        	this.alternateExercises.get(i).setSortOrder(this.sortOrder);
        }
        
        // The derived lists are built last because they need sets, the raw strings,
        // repMaxPercentages and repMaxCount, all read above.
        this.repNumbers = PlanWorkoutBlockExercise.generateIntegerNumbers(this.repsString, this.sets);
        this.repStrings = PlanWorkoutBlockExercise.generateFieldStrings(this.repsString, this.sets);
        this.weightNumbers = this.generateWeightNumbers(this.weightsString, this.sets);
        this.timeNumbers = PlanWorkoutBlockExercise.generateIntegerNumbers(this.timesString, this.sets);
        this.distanceNumbers = PlanWorkoutBlockExercise.generateDoubleNumbers(this.distancesString, this.sets);
    }
    
    
    /**
     * Builds text such as "3 sets: 10 x W, 8, 6": each set joins its listed measures with " x ",
     * and sets are joined with ", ". Weight and time appear only when positive, distance always.
     * Returns an empty string when sets is below 1, and uses "set" only for exactly one set.
     */
    public String exerciseSummary()
    {
    	if (sets < 1)
    	{
    		return "";
    	}
    	
    	String setsStr = "sets";
    	if (sets > 1)
    	{
    		setsStr = "sets";
    	}
    	else
    	{
    		setsStr = "set";
    	}
    	
    	// setsString, not sets, supplies the shown count, so a range such as "3-5" appears as
    	// written.
    	String baseStr = setsString + " " + setsStr + ": ";
		
		List<String> aSummary = new ArrayList<String>();
		for (int i = 0; i < sets; i ++)
		{
			List<String> setSummary = new ArrayList<String>();
			
			if (fields.contains("reps") && repStrings != null && i < repStrings.size())
			{
				setSummary.add(repStrings.get(i));				
			}
			
			if (fields.contains("weight") && i < weightNumbers.size())
			{
				Double weightVal = weightNumbers.get(i);
				// Zero weights are left out; unparsable or missing entries also produce zero.
				if (weightVal > 0)
				{
					setSummary.add(MetricConversionStrategy.displayWeightValue(weightVal) + " " + MetricConversionStrategy.displayWeightUnit(weightVal));
				}
			}
			if (fields.contains("time") && timeNumbers.size() > 0)
			{
				Integer timeVal = timeNumbers.get(i);
				if (timeVal > 0)
				{
					setSummary.add(DateUtils.getTimeString(new Double(timeVal)));
				}
			}
			if (fields.contains("distance") && distanceNumbers.size() > 0)
			{
				Double distanceVal = distanceNumbers.get(i);
				setSummary.add(MetricConversionStrategy.displayDistanceValue(distanceVal, defaultDistanceUnitType) + " " + MetricConversionStrategy.displayDistanceUnit(defaultDistanceUnitType));
			}
			
			// A set with no included measure adds an empty string, which still gets its own comma
			// separator.
			String setVal = StringUtils.join(setSummary, " x ");
			aSummary.add(setVal);
		}
		
		return baseStr + StringUtils.join(aSummary, ", ");
    }
    
    
    
    /**
     * Picks text for the current user's unit system: summaryMetric for metric users, summary
     * otherwise. It falls back to instructions and then "N/A" when the preferred text is null or
     * empty.
     */
    public String exerciseDirections()
    {
    	User aUser = User.currentUser();
    	
    	if (aUser.usesMetric && StringUtils.stringNotNullOrEmpty(summaryMetric))
    	{
    		return summaryMetric;
    	}
    	else if (! aUser.usesMetric && StringUtils.stringNotNullOrEmpty(summary))
    	{
    		return summary;
    	}
    	else if (StringUtils.stringNotNullOrEmpty(instructions))
    	{
    		return instructions;
    	}
    	else
    	{
    		return "N/A";
    	}
    }

}
