/*
 * Turns a CSV log of time-stamped events into a four-track rhythm and a half-circle chart. After
 * fileSelected loads the table, the user picks a timestamp column and date range and edits filter
 * rules in ruleArgs; each rule sends matching rows to one or more tracks. On Play, Sonify cuts the
 * date range into fixed-length beats, counts the matching rows per track in each beat into
 * filteredData, and normalizes the counts into percentages, sample-rate offsets and screen points.
 * draw() then advances the shared currentRow every playbackSpeed frames, triggers each enabled
 * Sampler with gain and rate taken from that beat, and redraws the chart. The data table must be
 * loaded and Sonify must have run before playback.
 */
import ddf.minim.AudioOutput;
import ddf.minim.Minim;
import ddf.minim.MultiChannelBuffer;
import ddf.minim.ugens.Gain;
import ddf.minim.ugens.Pan;
import ddf.minim.ugens.Sampler;

import g4p_controls.G4P;
import g4p_controls.GAlign;
import g4p_controls.GButton;
import g4p_controls.GCheckbox;
import g4p_controls.GCustomSlider;
import g4p_controls.GDropList;
import g4p_controls.GEvent;
import g4p_controls.GLabel;
import g4p_controls.GOption;
import g4p_controls.GPanel;
import g4p_controls.GTextField;
import g4p_controls.GToggleGroup;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JOptionPane;

import processing.core.PApplet;
import processing.data.Table;
import processing.data.TableRow;

public class DataSonifier extends PApplet {

	/**
	 * Writes the beat dates and fills the start and end text fields; parseDate tries this same
	 * pattern first, so those strings parse back unchanged.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Only formats the date of the current beat for the chart and the time label.
	 */
	SimpleDateFormat displayDateFormat = new SimpleDateFormat("EEE yyyy/MM/dd hh:mm:ss a");

	/**
	 * Bounds of the sonified range, re-parsed from the text fields by UpdateSettings; either one
	 * is null when its field holds no date parseDate accepts.
	 */
	Date startDate;
	Date endDate;
	/**
	 * Scratch value shared by both row loops in Sonify; parseDate sets it to null for an
	 * unparsable cell, and such rows are skipped.
	 */
	Date rowDate;


	Minim minim;

	AudioOutput out;

	/**
	 * Minim Gain values are in decibels; getGain sets tracks 1–4 on every beat, and initAudio sets
	 * the kick gain once to -10.
	 */
	Gain gain1;
	Gain gain2;
	Gain gain3;
	Gain gain4;
	Gain gainKick;

	/**
	 * Pan positions run from -1 (left) to 1 (right) and are set by the sliders in each track
	 * panel.
	 */
	Pan pan1;
	Pan pan2;
	Pan pan3;
	Pan pan4;


	/**
	 * Each Sampler is built with 16 voices, so a new trigger can sound while earlier triggers of
	 * the same sample are still playing.
	 */
	Sampler track1;
	Sampler track2;
	Sampler track3;
	Sampler track4;
	Sampler trackKick;

	/**
	 * Loaded without the header option, so row 0 holds the column headings and data starts at row
	 * 1.
	 */
	Table table;
	/**
	 * One row per beat, written from index 1 upward by Sonify; row 0 gets no values or date.
	 */
	Table sonifiedData;
	Table debugTable;
	/**
	 * One table per track, with the same beat indexes as sonifiedData: the raw count is in
	 * "value", and the normalizers and Sonify add the columns derived from it.
	 */
	Table[] filteredData = new Table[4];
	/**
	 * Scratch table for normalizeSimple: rows 0–3 hold the largest count of each track.
	 */
	Table maximumValues;
	/**
	 * Index of the last data row, that is the table's row count minus the heading row, so loops
	 * over data run from 1 to rows inclusive.
	 */
	int rows;
	int columns;
	/**
	 * Highest beat index in the bucket tables, which is also the last value currentRow can reach.
	 */
	int sonifiedRows;
	/**
	 * Playback position as a beat index; draw() advances it, the time slider sets it, and every
	 * drawing loop runs from 0 (or currentRow-100) up to it.
	 */
	int currentRow;
	/**
	 * btnPlay_click1 reads startRow as the row to restart from; Sonify uses local variables of the
	 * same names for its source-row range.
	 */
	int startRow;
	int endRow;
	String fileName = "";
	/**
	 * Hours per beat; Sonify turns it into whole minutes, so 1.5 becomes 90 minutes and 0.75
	 * becomes 45.
	 */
	float increment = 1f;
	/**
	 * Minimum count a beat needs before its track triggers; the normalizers also use only beats at
	 * or above it when they compute their averages.
	 */
	int threshold = 1;
	/**
	 * Decibel offset from the volume slider (-30 to 30), added to every track gain.
	 */
	int volumeAdjust = 0;
	/**
	 * Frames per beat; at the 20 fps set in setup, 3 means about 6.7 beats per second.
	 */
	int playbackSpeed = 3;
	/**
	 * Beats between kick hits, taken from txtKickInterval, which accepts only positive values.
	 */
	int kickInterval = 8;
	int TimeStampColumn;
	/**
	 * Heading slots for at most 1000 columns; fileSelected fills the first `columns` entries and
	 * passes the whole array to the drop lists.
	 */
	String[] columnHeadings = new String[1000];

	/**
	 * Path of the last imported rules file, offered as the default target when exporting.
	 */
	File filterAbsolutePath;
	File track1Sample;
	File track2Sample;
	File track3Sample;
	File track4Sample;

	/**
	 * HSB hues (0–360 scale) for tracks 1–4, shared by the switches, the radial bars and the share
	 * arcs.
	 */
	int c1 = 70;
	int c2 = 140;
	int c3 = 250;
	int c4 = 320;


	/**
	 * Angle of the beat being placed, set in Sonify's coordinate loop.
	 */
	float currentRadian;

	/**
	 * One drawer per track; the first constructor argument selects the filteredData table it
	 * reads.
	 */
	DrawVLine vLine1;
	DrawVLine vLine2;
	DrawVLine vLine3;
	DrawVLine vLine4;

	/**
	 * On-screen track toggles: when a switch's click field is false, draw() neither triggers nor
	 * draws that track.
	 */
	GuiButtonSwitch bSwitch1;
	GuiButtonSwitch bSwitch2;
	GuiButtonSwitch bSwitch3;
	GuiButtonSwitch bSwitch4;


	/**
	 * Boxed Booleans used as plain flags: fileReady after a data file loads, sonified after the
	 * first complete Sonify, readyToPlay while the beat tables match the current settings, playing
	 * while draw() advances.
	 */
	Boolean playing = false;
	Boolean optionsDisplay = true;
	Boolean fileReady = false;
	Boolean readyToPlay = false;
	Boolean sonified = false;


	public void settings() {
		// P3D is needed for the rotateZ calls that turn each radial bar into place.
		size(1000, 700, P3D);
	}


	/**
	 * Order matters here: createGUI must run before the visibility and rule code that use its
	 * controls, and initRules must create ruleArgs before clearRules fills it and pushes the names
	 * into dropRule.
	 */
	public void setup() {
		surface.setTitle("E-Rhythms Data Sonifier");
		initAudio();
		smooth();
		colorMode(HSB, 360, 100, 100, 100);
		blendMode(BLEND);
		background(202, 85, 20);
		frameRate(20);

		createGUI();
		// Overrides the colour scheme 6 that createGUI sets, so the scheme is applied after the
		// controls exist.
		G4P.setGlobalColorScheme(5);
		setInitGUIVisibility();

		// Positions are offsets from the chart centre (500,300) where GuiButtonSwitch draws and
		// hit-tests, so these switches sit above and right of the centre, stacked 15 pixels apart.
		bSwitch1 = new GuiButtonSwitch(10, -220, 12, 12, c1, 60, true, "TRACK 1");
		bSwitch2 = new GuiButtonSwitch(10, -205, 12, 12, c2, 60, true, "TRACK 2");
		bSwitch3 = new GuiButtonSwitch(10, -190, 12, 12, c3, 60, true, "TRACK 3");
		bSwitch4 = new GuiButtonSwitch(10, -175, 12, 12, c4, 60, true, "TRACK 4");

		// Fonts come from the sketch's data folder; the same font is loaded again when a value is
		// shown on hover.
		textFont(loadFont("Monaco-25.vlw"));

		initDataTable();
		initSonifiedTables();

		initRules();

		initDebugTable();
		clearRules();


		// Each drawer reads the filteredData table with the given index and draws in the matching
		// track hue.
		vLine1 = new DrawVLine(0, c1);
		vLine2 = new DrawVLine(1, c2);
		vLine3 = new DrawVLine(2, c3);
		vLine4 = new DrawVLine(3, c4);
	}


	public void draw() {
		// Nothing is advanced or redrawn between these frames, so the previous picture stays on
		// screen; with playbackSpeed 3, frames 3, 6, 9 and so on do the work.
		if (fileReady && sonified && frameCount % (playbackSpeed) == 0) {

			if (currentRow < sonifiedRows) {
				if (playing) {

					// The position moves forward before any sound, so the first beat played after
					// a reset to row 0 is beat 1, the first row Sonify writes.
					currentRow = currentRow + 1;

					// Because both moduli share playbackSpeed, the kick lands every kickInterval
					// beats; for example 3 * 8 = 24 frames is every 8th beat.
					if (frameCount % (playbackSpeed * kickInterval) == 0) {
						if (checkBeat.isSelected()) {
							trackKick.trigger();
						}
					}


					// Track 1 sets gain and sample rate only when its beat meets the threshold;
					// tracks 2–4 set them on every beat and check the threshold only for the
					// trigger.
					if (bSwitch1.click) {
						if (filteredData[0].getInt(currentRow, "value") >= threshold) {
							gain1.setValue(getGain(0, currentRow));
							track1.setSampleRate(getPitch(0, currentRow));
							track1.trigger();
						}
					}

					if (bSwitch2.click) {
						gain2.setValue(getGain(1, currentRow));
						track2.setSampleRate(getPitch(1, currentRow));
						if (filteredData[1].getInt(currentRow, "value") >= threshold) {
							track2.trigger();
						}
					}

					if (bSwitch3.click) {
						gain3.setValue(getGain(2, currentRow));
						track3.setSampleRate(getPitch(2, currentRow));
						if (filteredData[2].getInt(currentRow, "value") >= threshold) {
							track3.trigger();
						}
					}

					if (bSwitch4.click) {
						gain4.setValue(getGain(3, currentRow));
						track4.setSampleRate(getPitch(3, currentRow));
						if (filteredData[3].getInt(currentRow, "value") >= threshold) {
							track4.trigger();
						}
					}

					// Keeps the time slider in step with playback; the println logs the position
					// on every beat.
					sliderTime.setValue(currentRow);
					println("currentRow = " + currentRow + " sliderVal = " + sliderTime.getValueI() + " sliderMin = " + sliderTime.getStartLimit() + " sliderMax = " + sliderTime.getEndLimit());
				}
			} else {
				// When the position reaches sonifiedRows, playback pauses and the Play label
				// returns to "Play".
				if (playing) {
					togglePlaying();
				}
			}

			// drawBase clears the background first, so the order here fixes layering: base, share
			// arcs, switches, then track bars on top.
			drawBase();
			drawActPercentage();

			bSwitch1.draw();
			bSwitch2.draw();
			bSwitch3.draw();
			bSwitch4.draw();

			// check() runs after draw() so a hovered point's marker and value land over the bars.
			if (bSwitch1.click) {
				vLine1.draw();
				vLine1.check();
			}

			if (bSwitch2.click) {
				vLine2.draw();
				vLine2.check();
			}

			if (bSwitch3.click) {
				vLine3.draw();
				vLine3.check();
			}

			if (bSwitch4.click) {
				vLine4.draw();
				vLine4.check();
			}
		}
	}

	public void keyPressed() {
		if (key == ESC) {
			key = 0;
			// so it doesn't exit JVM.
		}
	}

	/**
	 * Stops Minim and releases its audio line before the sketch shuts down.
	 */
	@Override
	public void stop() {
		minim.stop();
		super.stop();
	}

	/**
	 * Each switch toggles only when the click falls inside its own box, so one click changes at
	 * most the switch under the mouse.
	 */
	public void mouseClicked() {
		bSwitch1.check();
		bSwitch2.check();
		bSwitch3.check();
		bSwitch4.check();
	}


	/**
	 * Builds the beat tables from scratch: it checks the dates, finds the source rows for the
	 * range, collects the rows each track receives from the rules, counts them per beat,
	 * normalizes, and computes chart points. On a missing start or end date it shows a message,
	 * reopens the options and leaves readyToPlay false, so btnPlay_click1 does not start playback.
	 */
	public void Sonify() {

		readyToPlay = false;

		if (startDate == null) {
			JOptionPane.showMessageDialog(null, "Error setting the start date.  Timestamp column not recognized.");
			showOptions();
		} else if (endDate == null) {
			JOptionPane.showMessageDialog(null, "Error setting the end date.  Timestamp column not recognized.");
			showOptions();
		} else {
			// End of the current beat: rows at or before it are counted in it. With startDate
			// 10:00 and increment 1, the first beat holds every row up to 10:00 and the next one
			// holds rows after 10:00 up to 11:00; each beat is labelled with its end.
			Date filteredDate = startDate;
			int dataPointCounter = 0;
			// Beats start at index 1; setting a row past the end makes a Processing Table add
			// rows, so row 0 exists with default values.
			int sonifiedID = 1;

			// If no row reaches startDate or endDate, the range falls back to the first row and to
			// the last row.
			int startRow = 0;
			int endRow = rows;

			int startFound = 0;
			int endFound = 0;

			// Sets keep each source row once per track, so a row that several rules send to the
			// same track is counted only once there.
			Set<Integer> trackRows0 = new HashSet<Integer>(rows);
			Set<Integer> trackRows1 = new HashSet<Integer>(rows);
			Set<Integer> trackRows2 = new HashSet<Integer>(rows);
			Set<Integer> trackRows3 = new HashSet<Integer>(rows);


			// Old results are cleared so a shorter new run leaves no stale beats at the end.
			sonifiedData.clearRows();
			for (int t = 0; t <= 3; t++) {
				filteredData[t].clearRows();
				filterVal[t] = 0;
			}


			// ---------------------------------------------------------
			// get the start and end row numbers for the time range which will be sonified

			for (int row = 1; row <= rows; row = row + 1) {
				// parseDate returns null instead of throwing on a bad format; the catch covers a
				// failing cell lookup.
				try {
					rowDate = parseDate(table.getString(row, TimeStampColumn));
				}
				catch (Exception e) {
					println("Unable to parse date stamp on line " + row);
				}


				// Only the first row whose date is at or after startDate is kept; later rows do
				// not move the start.
				if ((startFound == 0) && (rowDate != null)) {
					if ((rowDate.compareTo(startDate) >= 0)) {
						startRow = row;
						println("START DATE = " + startDate + ".  FOUND START DATE on row " + row + ".  startRow set to " + startRow);
						startFound = 1;
					}
				}

				// endRow is the first row at or after endDate and is itself included by the loops
				// below; with endDate 12:00 and rows at 11:59 and 12:00, the 12:00 row is the last
				// one used.
				if ((endFound == 0) && (rowDate != null)) {
					if ((rowDate.compareTo(endDate) >= 0)) {
						endRow = row;
						println("END DATE = " + endDate + "FOUND END DATE on row " + row + ".  endRow set to " + endRow + "(" + rowDate + ")");
						endFound = 1;
					}
				}
			}

			// ------------------------------------
			// TESTING FILTER RULES
			// ------------------------------------

			//loop through main rows
			for (int r = startRow; r <= endRow; r = r + 1) {
				//loop through rules

				for (int rl = 0; rl <= numRules; rl = rl + 1) {
					// Every rule index from 0 to numRules inclusive is tested against every row in
					// range; a rule that passes adds the row to each track marked in its output
					// columns.
					if (checkFilter(r, rl)) {
						if (ruleArgs.getInt(rl, "output1") == 1) {
							trackRows0.add(r);
						}
						if (ruleArgs.getInt(rl, "output2") == 1) {
							trackRows1.add(r);
						}
						if (ruleArgs.getInt(rl, "output3") == 1) {
							trackRows2.add(r);
						}
						if (ruleArgs.getInt(rl, "output4") == 1) {
							trackRows3.add(r);
						}
					}
				}
			}

			// ------------------------------------
			// Count events in each track
			// ------------------------------------

			for (int row = startRow; row <= endRow; row = row + 1) {
				// Source rows are read in file order, so the beat boundaries work only if the
				// timestamps rise down the file.
				try {
					rowDate = parseDate(table.getString(row, TimeStampColumn));
				}
				catch (Exception e) {
					println("Unable to parse date stamp on row " + row + ". Table contains " + table.getString(row, TimeStampColumn));
				}
				// Unparsable rows add to no beat, but the loop still moves past them.
				if (rowDate == null) {
					continue;
				}




				// Rows at or before the boundary are counted in the current beat, both in the
				// overall counter and in each track whose set holds the row.
				if (rowDate.compareTo(filteredDate) <= 0) {

					dataPointCounter = dataPointCounter + 1;
					if (trackRows0.contains(row)) {
						filterVal[0] = filterVal[0] + 1;
					}
					if (trackRows1.contains(row)) {
						filterVal[1] = filterVal[1] + 1;
					}
					if (trackRows2.contains(row)) {
						filterVal[2] = filterVal[2] + 1;
					}
					if (trackRows3.contains(row)) {
						filterVal[3] = filterVal[3] + 1;
					}
				} else {

					// The first row past the boundary closes the current beat: its counts are
					// written under the current sonifiedID and labelled with the boundary time.
					sonifiedData.setInt(sonifiedID, "value", dataPointCounter);
					sonifiedData.setString(sonifiedID, "date", sdf.format(filteredDate));
					filteredData[0].setInt(sonifiedID, "value", filterVal[0]);
					filteredData[1].setInt(sonifiedID, "value", filterVal[1]);
					filteredData[2].setInt(sonifiedID, "value", filterVal[2]);
					filteredData[3].setInt(sonifiedID, "value", filterVal[3]);

					sonifiedID = sonifiedID + 1;
					// re-check this row against the next time bucket
					row = row - 1;
					dataPointCounter = 0;
					filterVal[0] = 0;
					filterVal[1] = 0;
					filterVal[2] = 0;
					filterVal[3] = 0;
					Calendar cal = Calendar.getInstance();
					cal.setTime(filteredDate);
					// parseInt truncates the product to whole minutes, so 0.5 hours adds 30
					// minutes and 1.25 adds 75.
					cal.add(Calendar.MINUTE, parseInt(increment * 60));
					filteredDate = cal.getTime();
				}
			}
			// the last beat has no later row to write it
			sonifiedData.setInt(sonifiedID, "value", dataPointCounter);
			sonifiedData.setString(sonifiedID, "date", sdf.format(filteredDate));
			for (int t = 0; t <= 3; t++) {
				filteredData[t].setInt(sonifiedID, "value", filterVal[t]);
			}


			// With beats written at indexes 1–3 the table has 4 rows, so sonifiedRows is 3.
			sonifiedRows = sonifiedData.getRowCount() - 1;
			println("Sonified Rows = " + sonifiedRows);


			// All three modes fill "valueAsPercent" and "sampleRate", which the sound and drawing
			// code read.
			if (optionNormal_none.isSelected()) {
				normalizeSimple();
			} else if (optionNormal_pertrack.isSelected()) {
				normalizePerTrack();
			} else if (optionNormal_global.isSelected()) {
				normalizeGlobal();
			}

			// ------------------------------------------------------------
			// set x and y co-ordinates for drawing lines

			for (int yr = 0; yr <= sonifiedRows; yr++) {
				// Beat 0 sits at -PI/2 (straight up on screen) and beat sonifiedRows at -3PI/2
				// (straight down), sweeping through the left side; the radius runs from 65 for 0%
				// to 265 for 100%, matching the bars DrawVLine draws.
				currentRadian = yr * -PI / sonifiedRows - (PI / 2);

				// getInt on the double percent column truncates, so 42.9% is placed at radius 65 +
				// 84 = 149; these points are used only for the hover test in DrawVLine.check.
				filteredData[0].setFloat(yr, "x", (65 + filteredData[0].getInt(yr, "valueAsPercent")*2) * cos(currentRadian));
				filteredData[0].setFloat(yr, "y", (65 + filteredData[0].getInt(yr, "valueAsPercent")*2) * sin(currentRadian));

				filteredData[1].setFloat(yr, "x", (65 + filteredData[1].getInt(yr, "valueAsPercent")*2) * cos(currentRadian));
				filteredData[1].setFloat(yr, "y", (65 + filteredData[1].getInt(yr, "valueAsPercent")*2) * sin(currentRadian));

				filteredData[2].setFloat(yr, "x", (65 + filteredData[2].getInt(yr, "valueAsPercent")*2) * cos(currentRadian));
				filteredData[2].setFloat(yr, "y", (65 + filteredData[2].getInt(yr, "valueAsPercent")*2) * sin(currentRadian));

				filteredData[3].setFloat(yr, "x", (65 + filteredData[3].getInt(yr, "valueAsPercent")*2) * cos(currentRadian));
				filteredData[3].setFloat(yr, "y", (65 + filteredData[3].getInt(yr, "valueAsPercent")*2) * sin(currentRadian));
			}

			sonified = true;
			// Set only after every step above has run, so playback never starts on partly built
			// tables.
			readyToPlay = true;
		}
	}



	/**
	 * Scales every track against the single largest beat count found in any track, so the busiest
	 * beat of all is 100% and the other percentages keep their relative sizes.
	 */
	public void normalizeSimple() {

		// get maximum values

		maximumValues.clearRows();

		maximumValues.setInt(0, "value", getMaxValue(filteredData[0]));
		maximumValues.setInt(1, "value", getMaxValue(filteredData[1]));
		maximumValues.setInt(2, "value", getMaxValue(filteredData[2]));
		maximumValues.setInt(3, "value", getMaxValue(filteredData[3]));

		// The floor of 1 avoids a division by zero when every count is 0, in which case all
		// percentages become 0.
		int defaultMaxValue = max(1, getMaxValue(maximumValues));

		// normalize values

		for (int yr = 0; yr <= sonifiedRows; yr++) {

			// The division is between ints, so the result is truncated before it is stored: a
			// count of 3 with a maximum of 7 gives 300 / 7 = 42.
			filteredData[0].setDouble(yr, "valueAsPercent", (100 * filteredData[0].getInt(yr, "value") / defaultMaxValue));
			filteredData[1].setDouble(yr, "valueAsPercent", (100 * filteredData[1].getInt(yr, "value") / defaultMaxValue));
			filteredData[2].setDouble(yr, "valueAsPercent", (100 * filteredData[2].getInt(yr, "value") / defaultMaxValue));
			filteredData[3].setDouble(yr, "valueAsPercent", (100 * filteredData[3].getInt(yr, "value") / defaultMaxValue));
			// Depends on the percent just written in the line above for the same beat.
			filteredData[0].setFloat(yr, "sampleRate", getSampleRate(0, yr));
			filteredData[1].setFloat(yr, "sampleRate", getSampleRate(1, yr));
			filteredData[2].setFloat(yr, "sampleRate", getSampleRate(2, yr));
			filteredData[3].setFloat(yr, "sampleRate", getSampleRate(3, yr));

		}


	}


	/**
	 * For each track separately, computes the mean and population standard deviation of beat
	 * counts at or above threshold, stores z + 1 as "normalizedValue", and turns it into a percent
	 * and a sample rate; beats below threshold keep their initial values.
	 */
	public void normalizePerTrack() {

		double defaultAverage;
		double defaultStdDev;
		double rowValue;
		double totalForStdDev;
		double defaultVariance;

		int aboveThresholdCount;


		for (int testTrack = 0; testTrack <= 3; testTrack = testTrack + 1) {
			int defaultSum = 0;
			totalForStdDev = 0;

			defaultVariance = 0;
			aboveThresholdCount = 0;
			for (int yr = 0; yr <= sonifiedRows; yr++) {
				if (filteredData[testTrack].getInt(yr, "value") >= threshold) {
					aboveThresholdCount++;
					defaultSum = defaultSum + filteredData[testTrack].getInt(yr, "value");
					// Stores the running count of qualifying beats up to this one, not the final
					// total.
					filteredData[testTrack].setInt(yr, "rowsAboveThreshold", aboveThresholdCount);
				}
			}
			if (aboveThresholdCount > 0) {
				// defaultSum and aboveThresholdCount are both ints, so the average is truncated
				// before it becomes a double: counts 3, 3 and 4 sum to 10 and give an average of
				// 3, not 3.33.
				defaultAverage = defaultSum / aboveThresholdCount;


				for (int yr = 0; yr <= sonifiedRows; yr++) {

					if (filteredData[testTrack].getInt(yr, "value") >= threshold) {
						rowValue = filteredData[testTrack].getInt(yr, "value");
						totalForStdDev = totalForStdDev + ((defaultAverage - rowValue) * (defaultAverage - rowValue));
						// Holds the running sum of squared deviations at each qualifying beat.
						filteredData[testTrack].setDouble(yr, "temp", totalForStdDev);

					}
				}


				// Divides by n (population variance). Counts 2, 4 and 6 give average 4, squared
				// deviations 4, 0 and 4, variance 8/3 ≈ 2.67 and deviation ≈ 1.63.
				defaultVariance = totalForStdDev / aboveThresholdCount;
				defaultStdDev = Math.sqrt(defaultVariance);


				// The track's statistics are stored once, in beat row 1.
				filteredData[testTrack].setDouble(1, "variance", defaultVariance);
				filteredData[testTrack].setDouble(1, "average", defaultAverage);
				filteredData[testTrack].setDouble(1, "stddev", defaultStdDev);

				for (int yr = 0; yr <= sonifiedRows; yr++) {
					if (filteredData[testTrack].getInt(yr, "value") >= threshold) {
						// Adding 1 puts the mean at 1: with the numbers above, count 6 gives 1 +
						// 2/1.63 ≈ 2.22 and count 2 gives ≈ -0.22, which getValueAsPercent turns
						// into about 55.6% and -5.6%.
						double zValue = 1 + ((filteredData[testTrack].getInt(yr, "value") - defaultAverage) / defaultStdDev);
						filteredData[testTrack].setDouble(yr, "normalizedValue", zValue);
						filteredData[testTrack].setDouble(yr, "valueAsPercent", getValueAsPercent(testTrack, yr));
						filteredData[testTrack].setFloat(yr, "sampleRate", getSampleRate(testTrack, yr));
					}
				}
			}
		}
	}



	/**
	 * Like normalizePerTrack, but one mean and standard deviation are pooled over the qualifying
	 * beats of all four tracks, so a busy track stays louder than a quiet one; the statistics are
	 * not stored.
	 */
	public void normalizeGlobal() {

		double defaultAverage;
		double defaultStdDev;
		double rowValue;
		double totalForStdDev;
		int defaultSum = 0;
		totalForStdDev = 0;

		double defaultVariance;

		int aboveThresholdCount = 0;

		for (int normtrace = 0; normtrace <= 3; normtrace++) {
			for (int yr = 0; yr <= sonifiedRows; yr++) {
				if (filteredData[normtrace].getInt(yr, "value") >= threshold) {
					aboveThresholdCount++;
					defaultSum = defaultSum + filteredData[normtrace].getInt(yr, "value");
				}
			}
		}

		if (aboveThresholdCount > 0) {
			// The same int division as the per-track mode truncates the pooled average.
			defaultAverage = defaultSum / aboveThresholdCount;



			for (int normtrace = 0; normtrace <= 3; normtrace++) {
				for (int yr = 0; yr <= sonifiedRows; yr++) {
					if (filteredData[normtrace].getInt(yr, "value") >= threshold) {
						rowValue = filteredData[normtrace].getInt(yr, "value");
						totalForStdDev = totalForStdDev + ((defaultAverage - rowValue) * (defaultAverage - rowValue));
					}
				}
			}


			// Population variance over every qualifying beat of every track.
			defaultVariance = totalForStdDev / aboveThresholdCount;
			defaultStdDev = Math.sqrt(defaultVariance);

			for (int normtrace = 0; normtrace <= 3; normtrace++) {
				for (int yr = 0; yr <= sonifiedRows; yr++) {
					if (filteredData[normtrace].getInt(yr, "value") >= threshold) {
						// Same mapping as the per-track mode, using the pooled mean and deviation.
						double zValue = 1 + ((filteredData[normtrace].getInt(yr, "value") - defaultAverage) / defaultStdDev);
						filteredData[normtrace].setDouble(yr, "normalizedValue", zValue);
						filteredData[normtrace].setDouble(yr, "valueAsPercent", getValueAsPercent(normtrace, yr));
						filteredData[normtrace].setFloat(yr, "sampleRate", getSampleRate(normtrace, yr));
					}
				}
			}
		}
	}

	/**
	 * Tries four patterns in turn and returns the first date that parses, or null if none does.
	 * "2020-01-02 10:30" fails the first three patterns and matches the last; a new formatter is
	 * made for each attempt, so no formatter is shared between calls.
	 */
	public Date parseDate(String s) {
		Date myDate = null;

		// The catch blocks swallow each failure, including a null argument, so the next pattern is
		// tried.
		if (myDate == null) {
			try {
				myDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);

			}
			catch (Exception e) {
			}
		}

		if (myDate == null) {
			try {
				myDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(s);

			}
			catch (Exception e) {
			}
		}

		if (myDate == null) {
			try {
				myDate = new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(s);

			}
			catch (Exception e) {
			}
		}

		if (myDate == null) {
			try {
				myDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s);

			}
			catch (Exception e) {
			}
		}

		return myDate;
	}



	public void debugMSG(String msg) {
		// IDs are one-based: an empty debug table gives ID 1.
		int nextID = debugTable.getRowCount() + 1;


		TableRow newRow = table.addRow();
		newRow.setInt(1, nextID);
		newRow.setString(2, msg);
		debugTable.addRow(newRow);
	}


	/**
	 * Computes 20 * ln(percent / 100) with Processing's natural log, then adds the volume offset.
	 * With the offset at 0, a 100% beat plays at 0 dB and a 50% beat at about -13.9 dB; with
	 * volume control off, only the offset is used.
	 */
	public float getGain(int track, int row) {
		float gainSetting;
		if (checkModVolume.isSelected()) {
			gainSetting = 20 * log((float)filteredData[track].getDouble(row, "valueAsPercent") / 100) + volumeAdjust;
		}
		else {
			gainSetting = volumeAdjust;
		}
		return gainSetting;
	}

	/**
	 * Shifts the playback rate away from 44100 by the stored offset; with pitch control off, the
	 * rate stays at 44100.
	 */
	public float getPitch(int track, int row) {
		float pitch = 0;
		if (checkModPitch.isSelected()) {
			float sampleRate = (float)filteredData[track].getDouble(row, "sampleRate");
			if (optPitchUp.isSelected()) {
				// Up subtracts the offset: a 75% beat has offset +10000, giving 34100, and a 25%
				// beat gives 54100.
				pitch = 44100 - sampleRate;
			}
			else if (optPitchDown.isSelected()) {
				// Down adds the offset, so the same 75% beat gives 54100. If neither option is
				// selected the rate stays 0, but optPitchUp is selected when the GUI is built.
				pitch = 44100 + sampleRate;
			}
		} else {
			pitch = 44100;
		}
		return pitch;
	}


	public double getValueAsPercent(int track, int row) {
		// Maps normalizedValue (z + 1) to percent as value * 25: the mean (1) becomes 25% and
		// three deviations above it (4) become 100%.
		double tempValue = filteredData[track].getFloat(row, "normalizedValue") * 100.0 / 4;
		// Only the upper end is clamped; values below 0% are returned as they are.
		if (tempValue > 100) {
			debugMSG("Track " + track + ", row " + row + ": valueAsPercent of " + tempValue + "% reduced to 100%");
			tempValue = 100;
		}

		return tempValue;
	}

	public float getSampleRate(int track, int row) {
		// Centres the offset at 50%: 0% gives -20000, 50% gives 0 and 100% gives +20000, which
		// getPitch adds to or subtracts from 44100.
		return (filteredData[track].getFloat(row, "valueAsPercent") - 50) * 400;
	}

	/**
	 * Maps the speed slider (0–4, default 2) to frames per beat: 0 keeps 8, 1 gives 6, 2 gives 3,
	 * 3 gives 2 and 4 gives 1.
	 */
	public int getPlaybackSpeed(int sliderVal) {
		// number of frames per data row: a higher slider value plays faster

		int playbackSpeed = 8;

		if (sliderVal == 1) {
			playbackSpeed = 6;
		}
		else if (sliderVal == 1) {
			playbackSpeed = 4;
		}
		else if (sliderVal == 2) {
			playbackSpeed = 3;
		}
		else if (sliderVal == 3) {
			playbackSpeed = 2;
		}
		else if (sliderVal == 4) {
			playbackSpeed = 1;
		}
		return playbackSpeed;
	}







	/**
	 * Flips playback and keeps the button label in step with the state.
	 */
	public void togglePlaying() {
		if (playing) {
			playing = false;
			btnPlay.setText("Play");
		}
		else if (!playing) {
			playing = true;
			btnPlay.setText("Pause");
		}
	}



	/**
	 * Shows the Up/Down choice only while pitch control is on; setInitGUIVisibility hides it at
	 * start.
	 */
	public void toggleModPitch() {
		if (checkModPitch.isSelected()) {
			lblModPitch.setVisible(true);
			optPitchUp.setVisible(true);
			optPitchDown.setVisible(true);
		}
		else {
			lblModPitch.setVisible(false);
			optPitchUp.setVisible(false);
			optPitchDown.setVisible(false);
		}
	}


	/**
	 * Hides every settings panel but leaves the transport panel visible, so the chart area is
	 * clear during playback.
	 */
	public void hideOptions() {
		pnlFilter.setVisible(false);
		pnlLoad.setVisible(false);
		pnlOptions.setVisible(false);
		pnlNormalizationOptions.setVisible(false);
		pnlTrack1.setVisible(false);
		pnlTrack2.setVisible(false);
		pnlTrack3.setVisible(false);
		pnlTrack4.setVisible(false);
		btnShowOptions.setText("Show Options");
		optionsDisplay = false;
	}

	/**
	 * Opening the options stops playback and sets readyToPlay to false, so the next Play runs
	 * Sonify again with any changed settings.
	 */
	public void showOptions() {
		readyToPlay = false;
		playing = false;
		pnlFilter.setVisible(true);
		pnlLoad.setVisible(true);
		pnlOptions.setVisible(true);
		pnlNormalizationOptions.setVisible(true);
		pnlTrack1.setVisible(true);
		pnlTrack2.setVisible(true);
		pnlTrack3.setVisible(true);
		pnlTrack4.setVisible(true);
		btnShowOptions.setText("Hide Options");
		optionsDisplay = true;
	}






	/**
	 * Draws one track's radial bars for beats 0 up to currentRow, and on hover shows the count of
	 * the beat under the mouse.
	 */
	class DrawVLine {
		int colorV;
		int filteredNum;

		DrawVLine(int filteredValNum, int color1) {
			filteredNum = filteredValNum;
			colorV = color1;
		}

		public void draw() {
			smooth();
			colorMode(HSB, 360, 100, 100, 100);
			// SCREEN blending lightens overlapping bars of different tracks; BLEND is restored at
			// the end of draw().
			blendMode(SCREEN);
			noFill();
			strokeWeight(2);
			strokeCap(SQUARE);
			stroke(colorV, 60, 50, 25);
			// In minimal mode during playback, only the last 101 beats are drawn, so each frame
			// costs the same however far playback has gone.
			if (checkFastDraw.isSelected() && (currentRow > 100) && playing) {
				for (int row = currentRow - 100; row <= currentRow; row = row + 1) {
					pushMatrix();
					translate(500, 300);
					// Rotates by a fraction of a half turn per beat, matching the angles Sonify
					// uses for the x/y points.
					rotateZ(-PI / sonifiedRows * row);
					// Each bar starts at radius 65 and grows 2 pixels per percent, so 100% reaches
					// radius 265, the end of the grey spokes.
					line(0, -65, 0, -65 - filteredData[filteredNum].getInt(row, "valueAsPercent") * 2);
					ellipse(0, -65 - filteredData[filteredNum].getInt(row, "valueAsPercent") * 2, 2, 2);
					popMatrix();
				}
			}
			else {
				for (int row = 0; row <= currentRow; row = row + 1) {
					pushMatrix();
					translate(500, 300);
					rotateZ(-PI / sonifiedRows * row);
					line(0, -65, 0, -65 - filteredData[filteredNum].getInt(row, "valueAsPercent") * 2);
					ellipse(0, -65 - filteredData[filteredNum].getInt(row, "valueAsPercent") * 2, 2, 2);

					popMatrix();
				}
			}
			blendMode(BLEND);
		}

		public void check() {
			for (int row = 0; row <= currentRow; row = row + 1) {

				// The hit box is 5 by 5 pixels, starting at the precomputed point (offset by the
				// centre 500,300) and extending right and down; the x and y are truncated to ints
				// by parseInt first.
				if ((500 + parseInt(filteredData[filteredNum].getFloat(row, "x")) <= mouseX) && (mouseX <= 505 + parseInt(filteredData[filteredNum].getFloat(row, "x")))) {
					if ((300 + parseInt(filteredData[filteredNum].getFloat(row, "y")) <= mouseY) && (mouseY <= 305 + parseInt(filteredData[filteredNum].getFloat(row, "y")))) {

						noStroke();
						fill(colorV, 60, 50, 100);

						ellipse(500 + parseInt(filteredData[filteredNum].getFloat(row, "x")), 300 + parseInt(filteredData[filteredNum].getFloat(row, "y")), 10, 10);
						fill(0, 0, 100, 50);
						noStroke();
						textSize(25);
						textAlign(CENTER);

						textFont(loadFont("Monaco-25.vlw"));
						// Shows the raw beat count, not the percent, in the centre of the chart.
						text(filteredData[filteredNum].getInt(row, "value"), 500, 305);
					}
				}
			}
		}
	}




	/**
	 * Clears the frame and draws the static parts: a half circle of radius 280 whose arc runs
	 * clockwise from 90 to 270 degrees through 180 (the left half), the inner circle of radius 60,
	 * and the file and range text.
	 */
	public void drawBase() {
		smooth();
		colorMode(HSB, 360, 100, 100, 100);
		blendMode(BLEND);
		background(202, 85, 20);

		noFill();
		strokeWeight(1);
		strokeCap(SQUARE);
		stroke(204, 45, 30, 100);
		arc(500, 300, 560, 560, radians(90), radians(270));

		// ellipse track
		ellipse(500, 300, 120, 120);

		fill(0, 0, 100, 50);
		noStroke();
		textSize(9);
		textAlign(LEFT);
		text("Data file: " + fileName + ", " + rows + " rows in file", 510, 28);
		text("Increment:  " + increment, 510, 40);
		text("Start Date: " + startDate, 510, 52);
		text("End Date:   " + endDate, 510, 64);


		String dispDate;
		try {
			// Beat 0 has no date, so the format step throws and the display falls back to "--".
			dispDate = displayDateFormat.format(parseDate(sonifiedData.getString(currentRow, "date")));

		}
		catch (Exception e) {
			dispDate = "--";
		}

		textSize(25);
		text(dispDate, 560, 580);
		lblTimeDisplay.setText(dispDate);




		// Grey spokes use the same 101-beat window as DrawVLine so both layers cover the same
		// beats.
		if (checkFastDraw.isSelected() && (currentRow > 100) && playing) {
			for (int row = currentRow - 100; row <= currentRow; row = row + 1) {
				pushMatrix();
				translate(500, 300);
				rotateZ(-PI / sonifiedRows * row);
				stroke(204, 45, 30, 80);
				line(0, -65, 0, -265);
				popMatrix();
			}
		}
		else {
			for (int row = 0; row <= currentRow; row = row + 1) {
				pushMatrix();
				translate(500, 300);
				rotateZ(-PI / sonifiedRows * row);
				stroke(204, 45, 30, 80);
				line(0, -65, 0, -265);
				popMatrix();
			}
		}

	}

	/**
	 * Sums each track's counts over beats 0 to currentRow and draws four stacked arcs on the inner
	 * ring whose lengths together make 180 degrees. With totals 10, 20, 30 and 40, track 4 covers
	 * 72°, track 3 54°, track 2 36° and track 1 18°, stacked from the bottom (90°) up the right
	 * side to the top (-90°).
	 */
	public void drawActPercentage() {
		smooth();
		blendMode(BLEND);

		float thresholdTotal1 = 0;
		float thresholdTotal2 = 0;
		float thresholdTotal3 = 0;
		float thresholdTotal4 = 0;
		float thresholdTotal;


		for (int row = 0; row <= currentRow; row = row + 1) {
			thresholdTotal1 = thresholdTotal1 + filteredData[0].getInt(row, "value");
			thresholdTotal2 = thresholdTotal2 + filteredData[1].getInt(row, "value");
			thresholdTotal3 = thresholdTotal3 + filteredData[2].getInt(row, "value");
			thresholdTotal4 = thresholdTotal4 + filteredData[3].getInt(row, "value");
		}

		thresholdTotal = thresholdTotal1 + thresholdTotal2 + thresholdTotal3 + thresholdTotal4;

		// Skips the arcs while no events have been counted, which avoids dividing by zero.
		if (thresholdTotal != 0) {
			pushMatrix();
			translate(500, 300);

			noFill();
			strokeWeight(10);
			strokeCap(SQUARE);

			stroke(c4, 60, 60, 90);
			// Each arc's start is the end of the one before it, so the four arcs meet without gaps
			// or overlap.
			arc(5, 0, 132, 140, radians(90 - 180 * thresholdTotal4 / thresholdTotal), radians(90));

			stroke(c3, 60, 60, 90);
			arc(5, 0, 132, 140, radians(90 - 180 * thresholdTotal4 / thresholdTotal - 180 * thresholdTotal3 / thresholdTotal), radians(90 - 180 * thresholdTotal4 / thresholdTotal));

			stroke(c2, 60, 60, 90);
			arc(5, 0, 132, 140, radians(90 - 180 * thresholdTotal4 / thresholdTotal - 180 * thresholdTotal3 / thresholdTotal - 180 * thresholdTotal2 / thresholdTotal), radians(90 - 180 * thresholdTotal4 / thresholdTotal - 180 * thresholdTotal3 / thresholdTotal));

			stroke(c1, 60, 60, 90);
			arc(5, 0, 132, 140, radians(-90), radians(90 - 180 * thresholdTotal4 / thresholdTotal - 180 * thresholdTotal3 / thresholdTotal - 180 * thresholdTotal2 / thresholdTotal));

			popMatrix();
		}
	}


	/**
	 * Square on-screen toggle placed relative to the chart centre (500,300); click holds its
	 * state, and an X is drawn while it is true.
	 */
	class GuiButtonSwitch {

		int x;
		int y;
		int w;
		int h;
		int hue;
		int s;
		boolean click;
		String str;

		GuiButtonSwitch(int temp_x, int temp_y, int temp_w, int temp_h, int temp_hue, int temp_s, boolean temp_click, String temp_str) {
			x = temp_x;
			y = temp_y;
			w = temp_w;
			h = temp_h;
			hue = temp_hue;
			s = temp_s;
			click = temp_click;
			str = temp_str;
		}

		public void draw() {
			pushMatrix();
			translate(500, 300);
			noStroke();
			colorMode(HSB, 360, 100, 100, 100);
			fill(hue, s, 50, 50);

			rect(x, y, w, h);

			fill(0, 0, 100, 50);
			noStroke();
			textSize(9);
			textAlign(LEFT);
			text(str, x+w+5, y+h-3);

			if (click) {
				stroke(hue, 0, 60, 80);
				strokeWeight(1);
				strokeCap(ROUND);
				noFill();
				line(x+2, y+2, x+w-2, y+h-2);
				line(x+w-2, y+2, x+2, y+h-2);
			}
			popMatrix();
		}

		public void check() {
			// Edges are inclusive: bSwitch1 (x 10, y -220, 12 × 12) answers to mouse x from 510 to
			// 522 and y from 80 to 92.
			if (((x+500 <= mouseX) && (mouseX <= x+w+500)) && ((y+300 <= mouseY) && (mouseY <= y+h+300))) {
				click = !click;
			}
		}
	}
	
	
	/**
	 * Callback named in btnOpen_click1's selectInput call. It loads the CSV without a header,
	 * gives every column drop list the headings from row 0, reads the date range from column 0,
	 * loads rule 0 into the controls, and reveals the full GUI.
	 */
	public void fileSelected(File selection) {
		if (selection == null) {
			println("Window was closed or the user hit cancel.");
		} else {
			fileName = selection.getName();
			println("User selected " + selection.getAbsolutePath());
			table = loadTable(selection.getAbsolutePath());
			// Minus one for the heading row, so this is the index of the last data row.
			rows = table.getRowCount() - 1;
			columns = table.getColumnCount();

			println((rows) + "  rows in table");
			println(columns + "  columns in table");
			for (int col = 0; col < columns; col++) {
				columnHeadings[col] = table.getString(0, col);
				println(columnHeadings[col]);
			}

			listTimeStampColumn.setItems(columnHeadings, 0);
			filterCol1.setItems(columnHeadings, 0);
			filterCol2.setItems(columnHeadings, 0);
			filterCol3.setItems(columnHeadings, 0);
			filterCol4.setItems(columnHeadings, 0);
			// The drop list was just reset to item 0, so column 0 is tried as the timestamp until
			// the user picks another.
			UpdateTimeStampColumn();
			// Rule 0's value lists can only be filled now that the table's unique values exist.
			loadFilterOptions(0);
			println("loadFilterOptions END");
			fileReady = true;
			println("initfiltercontrols done");
			setFullGUIVisibility();
		}

	}


	/**
	 * Fills the start and end fields from the first and last data rows of the chosen column; when
	 * a cell does not parse, formatting the null date throws and the field shows a notice instead.
	 */
	public void UpdateTimeStampColumn() {
		TimeStampColumn = listTimeStampColumn.getSelectedIndex();
		println("Time stamp is in column " + TimeStampColumn);

		try {
			startDate = parseDate(table.getString(1, TimeStampColumn));
			txtStartTime.setText(sdf.format(startDate));
		}
		catch (Exception e) {
			println("Unable to get start date");
			txtStartTime.setText("Not a valid date column");
		}
		try {
			endDate = parseDate(table.getString(rows, TimeStampColumn));
			txtEndTime.setText(sdf.format(endDate));
		}
		catch (Exception e) {
			println("Unable to get end date");
			txtEndTime.setText("Not a valid date column");
		}
		// The fields are parsed back into startDate and endDate here, so a field holding the
		// notice text leaves that date null and Sonify refuses to run.
		UpdateSettings();
	}

	public void UpdateSettings() {
		increment = parseFloat(txtIncrement.getText());
		// Processing's parseInt returns 0 for text that is not a number, so a non-numeric
		// threshold counts every beat.
		threshold = parseInt(txtThreshold.getText());
		try {
			startDate = parseDate(txtStartTime.getText());
		}
		catch (Exception e) {
			println("Unable to get start date");
		}
		try {
			endDate = parseDate(txtEndTime.getText());
		}
		catch (Exception e) {
			println("Unable to get end date");
		}

		println("start date = " + startDate);
		println("end date = " + endDate);
	}
	
	
	/**
	 * Callback for the import dialog. It replaces ruleArgs with a CSV loaded with headers and
	 * falls back to a copy of the previous rules if listing the names or loading rule 0 throws.
	 */
	public void importFilters(File selection) {
		if (selection == null) {
			println("Window was closed or the user hit cancel.");
		} else {
			println("User selected " + selection.getAbsolutePath());

			filterAbsolutePath = selection;
			// The copy is taken before clearRules resets the live table, so the rules from before
			// the import can be restored.
			Table tempRuleArgs = ruleArgs.copy();
			clearRules();

			ruleArgs = loadTable(selection.getAbsolutePath(), "header");

			try {
				updateRuleNames();
				loadFilterOptions(0);
			}
			catch (Exception e) {  // probably not a valid csv file
				JOptionPane.showMessageDialog(null, "Error importing rules.");
				ruleArgs = tempRuleArgs;
				updateRuleNames();
			}
		}

	}


	/**
	 * Callback that swaps track 1's sound: the file is read into a buffer, a sample rate of 0 is
	 * treated as a load failure, and only a successful load replaces track1 and patches the new
	 * sampler into gain1.
	 */
	public void track1Change(File selection) {
		if (selection == null) {
			println("Window was closed or the user hit cancel.");
		} else {
			println("User selected " + selection.getAbsolutePath());
			try {  

				MultiChannelBuffer sampleBuffer = new MultiChannelBuffer(1, 1);
				// The buffer passed in is filled with the file's audio; the return value is the
				// file's sample rate.
				float sampleRate = minim.loadFileIntoBuffer(selection.getAbsolutePath(), sampleBuffer);
				if (sampleRate == 0) {
					throw new Exception("Not a sound file");
				}
				track1 = new Sampler(sampleBuffer, sampleRate, 16);
				track1.patch(gain1);
				track1Sample = selection;
			}
			catch (Exception e) {
				println("Error loading audio sample");
			}
		}
		
	}
	




	/* Filter rules can be imported or exported as a .csv file.
	 A row is sent to the track(s) chosen in a rule when all of the rule's enabled
	 options match that row.
	 */



	int[] filterVal = new int[4];  // determines how many beats each track has
	/**
	 * Index of the rule being edited; the rule handlers write to this row and dropRule_click1
	 * changes it.
	 */
	int ruleNum = 0;
	/**
	 * One row per rule, with the columns defined in initRules; the same column names are the CSV
	 * headers used for import and export.
	 */
	Table ruleArgs;  // table which contains all the rules
	/**
	 * Upper bound for rule indexes: clearRules and Sonify run from 0 to numRules inclusive, while
	 * updateRuleNames lists indexes 0 to numRules - 1.
	 */
	int numRules = 50;


	// GUI control declarations
	GPanel pnlLoad; 
	GLabel lblCurrentFile; 
	GButton btnOpen; 
	GButton btnUpdateSettings; 
	GLabel lblTimeStampColumn; 
	GDropList listTimeStampColumn; 
	GLabel lblEndTime; 
	GLabel lblStartTime; 
	GTextField txtStartTime; 
	GTextField txtEndTime; 
	GPanel pnlOptions; 
	GLabel lblBeatIncrement; 
	GTextField txtIncrement; 
	GLabel lblThreshold; 
	GTextField txtThreshold; 
	GPanel pnlTransport; 
	GButton btnPlay; 
	GButton btnShowOptions; 
	GCustomSlider sliderTime; 
	GCheckbox checkBeat; 
	GCheckbox checkFastDraw; 
	GCustomSlider sliderVolume; 
	GLabel lblVolume; 
	GLabel lblSpeed; 
	GCustomSlider sliderSpeed; 
	GCheckbox checkModVolume; 
	GCheckbox checkModPitch; 
	GToggleGroup togGroupPitch; 
	GOption optPitchUp; 
	GOption optPitchDown; 
	GLabel lblModPitch; 
	GLabel lblTimeDisplay; 
	GTextField txtKickInterval; 
	GLabel lblKickBeats; 
	GLabel lblKickEvery; 
	GPanel pnlFilter; 
	GDropList filterCol1; 
	GDropList filterVal1; 
	GToggleGroup togFilterNum; 
	GLabel lblSendTo; 
	GCheckbox checkbox_enable1; 
	GCheckbox checkbox_enable2; 
	GDropList filterCol2; 
	GDropList filterVal2; 
	GDropList dropRule; 
	GLabel lbldropRule; 
	GLabel lblRename; 
	GTextField txtRuleName; 
	GButton buttonSaveRule; 
	GCheckbox checkbox_enable3; 
	GCheckbox checkbox_enable4; 
	GCheckbox checkbox_enableMaster; 
	GDropList filterCol3; 
	GDropList filterCol4; 
	GToggleGroup togGroupFilter3; 
	GToggleGroup togGroupFilter4; 
	GDropList filterVal3; 
	GDropList filterVal4; 
	GButton btnImportRules; 
	GButton btnExportRules; 
	GCheckbox checkTrack1; 
	GCheckbox checkTrack2; 
	GCheckbox checkTrack3; 
	GCheckbox checkTrack4; 
	GPanel pnlTrack1; 
	GCustomSlider sliderPan1; 
	GLabel lblPan1; 
	GButton btnTest1; 
	GButton btnChange1; 
	GToggleGroup togGroup1; 
	GPanel pnlTrack2; 
	GButton btnTest2; 
	GLabel lblPan2; 
	GCustomSlider sliderPan2; 
	GPanel pnlTrack3; 
	GButton btnTest3; 
	GLabel lblPan3; 
	GCustomSlider sliderPan3; 
	GPanel pnlTrack4; 
	GButton btnTest4; 
	GLabel lblPan4; 
	GCustomSlider sliderPan4; 
	GPanel pnlNormalizationOptions; 
	GToggleGroup togGroupNormalization; 
	GOption optionNormal_none; 
	GOption optionNormal_pertrack; 
	GOption optionNormal_global; 
	GLabel lblNormalization; 


	/**
	 * A row passes when the rule's master flag is 1 and every enabled option's cell contains that
	 * option's value as a substring. Options that are disabled are ignored, so an enabled rule
	 * with no options enabled passes every row.
	 */
	public boolean checkFilter(int row, int ruleN) {
		boolean rowPass = true;
		String ruleVal;

		if (ruleArgs.getInt(ruleN, "enabledMaster") != 1) {
			rowPass = false;
		}

		if (ruleArgs.getInt(ruleN, "enabled1") == 1) {
			ruleVal = ruleArgs.getString(ruleN, "value1");
			// contains() is a substring test, not equality: a value of "10" also matches a cell
			// holding "110".
			if (!table.getString(row, parseInt(ruleArgs.getString(ruleN, "column1"))).contains(ruleVal)) {
				rowPass = false;
			}
		}

		if (ruleArgs.getInt(ruleN, "enabled2") == 1) {
			ruleVal = ruleArgs.getString(ruleN, "value2");
			if (!table.getString(row, parseInt(ruleArgs.getString(ruleN, "column2"))).contains(ruleVal)) {
				rowPass = false;
			}
		}

		if (ruleArgs.getInt(ruleN, "enabled3") == 1) {
			ruleVal = ruleArgs.getString(ruleN, "value3");
			if (!table.getString(row, parseInt(ruleArgs.getString(ruleN, "column3"))).contains(ruleVal)) {
				rowPass = false;
			}
		}

		if (ruleArgs.getInt(ruleN, "enabled4") == 1) {
			ruleVal = ruleArgs.getString(ruleN, "value4");
			if (!table.getString(row, parseInt(ruleArgs.getString(ruleN, "column4"))).contains(ruleVal)) {
				rowPass = false;
			}
		}

		return rowPass;
	}


	/**
	 * Copies the filter panel's controls into the given rule row, storing the column index, the
	 * selected value text and its index for each option, along with the flags and outputs stored
	 * as 0/1 ints.
	 */
	public void updateFilter(int ruleRow) {
		ruleArgs.setString(ruleRow, "ruleName", txtRuleName.getText());

		ruleArgs.setInt(ruleRow, "column1", filterCol1.getSelectedIndex());
		ruleArgs.setString(ruleRow, "value1", filterVal1.getSelectedText());
		ruleArgs.setInt(ruleRow, "valueIndex1", filterVal1.getSelectedIndex());

		ruleArgs.setInt(ruleRow, "column2", filterCol2.getSelectedIndex());
		ruleArgs.setString(ruleRow, "value2", filterVal2.getSelectedText());
		ruleArgs.setInt(ruleRow, "valueIndex2", filterVal2.getSelectedIndex());

		ruleArgs.setInt(ruleRow, "column3", filterCol3.getSelectedIndex());
		ruleArgs.setString(ruleRow, "value3", filterVal3.getSelectedText());
		ruleArgs.setInt(ruleRow, "valueIndex3", filterVal3.getSelectedIndex());

		ruleArgs.setInt(ruleRow, "column4", filterCol4.getSelectedIndex());
		ruleArgs.setString(ruleRow, "value4", filterVal4.getSelectedText());
		ruleArgs.setInt(ruleRow, "valueIndex4", filterVal4.getSelectedIndex());

		if (checkbox_enableMaster.isSelected()) {
			ruleArgs.setInt(ruleRow, "enabledMaster", 1);
		}
		else {
			ruleArgs.setInt(ruleRow, "enabledMaster", 0);
		}

		if (checkbox_enable1.isSelected()) {
			ruleArgs.setInt(ruleRow, "enabled1", 1);
		}
		else {
			ruleArgs.setInt(ruleRow, "enabled1", 0);
		}

		if (checkbox_enable2.isSelected()) {
			ruleArgs.setInt(ruleRow, "enabled2", 1);
		}
		else {
			ruleArgs.setInt(ruleRow, "enabled2", 0);
		}

		if (checkbox_enable3.isSelected()) {
			ruleArgs.setInt(ruleRow, "enabled3", 1);
		}
		else {
			ruleArgs.setInt(ruleRow, "enabled3", 0);
		}

		if (checkbox_enable4.isSelected()) {
			ruleArgs.setInt(ruleRow, "enabled4", 1);
		}
		else {
			ruleArgs.setInt(ruleRow, "enabled4", 0);
		}

		if (checkTrack1.isSelected()) {
			ruleArgs.setInt(ruleRow, "output1", 1);
		}
		else {
			ruleArgs.setInt(ruleRow, "output1", 0);
		}

		if (checkTrack2.isSelected()) {
			ruleArgs.setInt(ruleRow, "output2", 1);
		}
		else {
			ruleArgs.setInt(ruleRow, "output2", 0);
		}

		if (checkTrack3.isSelected()) {
			ruleArgs.setInt(ruleRow, "output3", 1);
		}
		else {
			ruleArgs.setInt(ruleRow, "output3", 0);
		}

		if (checkTrack4.isSelected()) {
			ruleArgs.setInt(ruleRow, "output4", 1);
		}
		else {
			ruleArgs.setInt(ruleRow, "output4", 0);
		}




		// Refreshes the rule list in case the name changed; readyToPlay becomes false so the next
		// Play runs Sonify again.
		updateRuleNames();

		readyToPlay = false;
	}



	/**
	 * Lists the names of rule rows 0 to numRules - 1 in dropRule, keeping ruleNum selected; a row
	 * that cannot be read is logged and its entry is left null.
	 */
	public void updateRuleNames() {
		String[] tempArray = new String[numRules];
		for (int rule = 0; rule < numRules; rule++) {
			try {
				tempArray[rule] = ruleArgs.getString(rule, "ruleName");
			}
			catch (Exception e) {
				println("Error in getting rule names -- rule # = " + rule);
			}
		}
		dropRule.setItems(tempArray, ruleNum);
	}

	/**
	 * Does the opposite of updateFilter: it sets the controls from one rule row. Each value list
	 * is rebuilt from the chosen column's unique values before its selection is made, because the
	 * stored value is matched by position in that freshly sorted list.
	 */
	public void loadFilterOptions(int rule) {
		println("Loading options for rule " + rule + " : " + ruleArgs.getString(rule, "ruleName") + " ... ");
		if (ruleArgs.getInt(rule, "enabledMaster") == 1) {
			checkbox_enableMaster.setSelected(true);
		}
		else {
			checkbox_enableMaster.setSelected(false);
		}

		if (ruleArgs.getInt(rule, "enabled1") == 1) {
			checkbox_enable1.setSelected(true);
		}
		else {
			checkbox_enable1.setSelected(false);
		}

		if (ruleArgs.getInt(rule, "enabled2") == 1) {
			checkbox_enable2.setSelected(true);
		}
		else {
			checkbox_enable2.setSelected(false);
		}

		if (ruleArgs.getInt(rule, "enabled3") == 1) {
			checkbox_enable3.setSelected(true);
		}
		else {
			checkbox_enable3.setSelected(false);
		}

		if (ruleArgs.getInt(rule, "enabled4") == 1) {
			checkbox_enable4.setSelected(true);
		}
		else {
			checkbox_enable4.setSelected(false);
		}

		filterCol1.setSelected(ruleArgs.getInt(rule, "column1"));
		filterVal1.setItems(getUniqueValues(filterCol1.getSelectedIndex()), 0);
		// The position is found by text through getDropListIndex, so a value absent from the
		// current file selects the first item.
		filterVal1.setSelected(getDropListIndex(ruleArgs.getString(rule, "value1"), ruleArgs.getInt(rule, "column1")));

		filterCol2.setSelected(ruleArgs.getInt(rule, "column2"));
		filterVal2.setItems(getUniqueValues(filterCol2.getSelectedIndex()), 0);
		filterVal2.setSelected(getDropListIndex(ruleArgs.getString(rule, "value2"), ruleArgs.getInt(rule, "column2")));

		filterCol3.setSelected(ruleArgs.getInt(rule, "column3"));
		filterVal3.setItems(getUniqueValues(filterCol3.getSelectedIndex()), 0);
		filterVal3.setSelected(getDropListIndex(ruleArgs.getString(rule, "value3"), ruleArgs.getInt(rule, "column3")));

		filterCol4.setSelected(ruleArgs.getInt(rule, "column4"));
		filterVal4.setItems(getUniqueValues(filterCol4.getSelectedIndex()), 0);
		filterVal4.setSelected(getDropListIndex(ruleArgs.getString(rule, "value4"), ruleArgs.getInt(rule, "column4")));

		txtRuleName.setText(ruleArgs.getString(rule, "ruleName"));

		// All four outputs are cleared first so nothing from the previously shown rule carries
		// over.
		checkTrack1.setSelected(false);
		checkTrack2.setSelected(false);
		checkTrack3.setSelected(false);
		checkTrack4.setSelected(false);

		if (ruleArgs.getInt(rule, "output1") == 1) {
			checkTrack1.setSelected(true);
		}
		if (ruleArgs.getInt(rule, "output2") == 1) {
			checkTrack2.setSelected(true);
		}
		if (ruleArgs.getInt(rule, "output3") == 1) {
			checkTrack3.setSelected(true);
		}
		if (ruleArgs.getInt(rule, "output4") == 1) {
			checkTrack4.setSelected(true);
		}


		println("finished loading rule");
	}


	/**
	 * Builds the same sorted list of unique values as getUniqueValues so positions line up with
	 * the drop list. It returns the position of checkValue, or 0 when it is absent; since the
	 * values are unique there is at most one match.
	 */
	public Integer getDropListIndex(String checkValue, int columnNum) {
		Set<String> uniqueValueSet = new HashSet<String>(rows);
		for (int rowCounter = 1; rowCounter <= rows; rowCounter++) {
			uniqueValueSet.add(table.getString(rowCounter, columnNum));
		}
		String[] uniqueValues = uniqueValueSet.toArray(new String[uniqueValueSet.size()]);
		uniqueValues = sort(uniqueValues);
		int myIndex = 0;
		for (int ctr = 0; ctr < uniqueValues.length; ctr = ctr + 1) {
			if (uniqueValues[ctr].equals(checkValue)) {
				myIndex = ctr;
			}
		}
		return myIndex;
	}


	/**
	 * Collects the distinct texts of one column over data rows 1 to rows and sorts them as
	 * strings, so "10" comes before "9".
	 */
	public String[] getUniqueValues(int col) {
		Set<String> uniqueValueSet = new HashSet<String>(rows);
		for (int rowCounter = 1; rowCounter <= rows; rowCounter++) {
			uniqueValueSet.add(table.getString(rowCounter, col));
		}
		String[] uniqueValues = uniqueValueSet.toArray(new String[uniqueValueSet.size()]);
		uniqueValues = sort(uniqueValues);
		return uniqueValues;
	}




	/**
	 * Largest "value" in the table, never below 0; an empty table or all-negative values give 0.
	 */
	public static int getMaxValue(Table table) {
		int maxValue = 0;
		int rows = table.getRowCount();
		for ( int i = 0; i<rows; i++ ) {
			if (table.getInt(i, "value") > maxValue)
				maxValue = table.getInt(i, "value");
		}
		return maxValue;
	}



	/**
	 * Callback for the export dialog; it saves ruleArgs as CSV with headers, so importFilters can
	 * read it back.
	 */
	public void exportFilters(File selection) {
		if (selection == null) {
			println("Window was closed or the user hit cancel.");
			return;
		} else {
			println("User selected " + selection.getAbsolutePath());
		}
		String selectionPath = selection.getAbsolutePath();

		int substringStart = (selectionPath.length() - 4);
		println("substringStart = " + substringStart);
		println("substring of output path = " + selectionPath.substring(substringStart));

		// The test is case-sensitive: "rules" becomes "rules.csv", and "rules.CSV" becomes
		// "rules.CSV.csv".
		if (!(selectionPath.substring(substringStart).equals(".csv"))) {
			selectionPath = selectionPath + ".csv";
		}


		saveTable(ruleArgs, selectionPath, "csv");
	}



	/**
	 * Rebuilds rule rows 0 to numRules with one-based names, the master flag on, and every option
	 * and output off. Such a rule passes every row but sends it to no track, so fresh rules count
	 * nothing until an output is ticked.
	 */
	public void clearRules() {
		ruleArgs.clearRows();
		for (int rule = 0; rule <= numRules; rule = rule + 1) {
			ruleArgs.setString(rule, "ruleName", Integer.toString(rule + 1));
			ruleArgs.setInt(rule, "enabledMaster", 1);
			ruleArgs.setInt(rule, "enabled1", 0);
			ruleArgs.setInt(rule, "enabled2", 0);
			ruleArgs.setInt(rule, "enabled3", 0);
			ruleArgs.setInt(rule, "enabled4", 0);
			ruleArgs.setInt(rule, "output1", 0);
			ruleArgs.setInt(rule, "output2", 0);
			ruleArgs.setInt(rule, "output3", 0);
			ruleArgs.setInt(rule, "output4", 0);
		}
		println("set default values done");

		updateRuleNames();
	}


	// GUI event handlers

	public void pnlLoad_Click1(GPanel source, GEvent event) {
		println("pnlLoad - GPanel event occured " + System.currentTimeMillis()%10000000);
	}

	public void btnOpen_click1(GButton source, GEvent event) {
		println("btnOpen - GButton event occured " + System.currentTimeMillis()%10000000);
		// The chooser returns at once; loading happens later in fileSelected, which Processing
		// calls by name.
		selectInput("Select a file to process:", "fileSelected");
	}

	public void btnUpdateSettings_click1(GButton source, GEvent event) {
		println("btnUpdateSettings - GButton event occured " + System.currentTimeMillis()%10000000);
		UpdateSettings();
	}

	public void listTimeStampColumn_click1(GDropList source, GEvent event) {
		println("listTimeStampColumn - GDropList event occured " + System.currentTimeMillis()%10000000);
		UpdateTimeStampColumn();
	}

	public void txtStartTime_change(GTextField source, GEvent event) {
		println("txtStartTime - GTextField event occured " + System.currentTimeMillis()%10000000);
	}

	public void txtEndTime_change(GTextField source, GEvent event) {
		println("txtEndTime - GTextField event occured " + System.currentTimeMillis()%10000000);
	}

	public void pnlOptions_Click1(GPanel source, GEvent event) {
		println("pnlSettings - GPanel event occured " + System.currentTimeMillis()%10000000);
	}

	public void txtIncrement_change1(GTextField source, GEvent event) {
		println("txtIncrement - GTextField event occured " + System.currentTimeMillis()%10000000);
		// Runs on every edit event, so the increment and threshold follow the typed text even
		// before Update Settings is pressed.
		UpdateSettings();
	}

	public void txtThreshold_change1(GTextField source, GEvent event) {
		println("txtThreshold - GTextField event occured " + System.currentTimeMillis()%10000000);
		UpdateSettings();
	}

	public void pnlTransport_Click1(GPanel source, GEvent event) {
		println("pnlTransport - GPanel event occured " + System.currentTimeMillis()%10000000);
	}

	/**
	 * Hides the options, runs Sonify when the beat tables are out of date, then toggles playback
	 * only if Sonify succeeded.
	 */
	public void btnPlay_click1(GButton source, GEvent event) {
		println("btnPlay - GButton event occured " + System.currentTimeMillis()%10000000);
		if (optionsDisplay) {
			hideOptions();
		}
		if (!readyToPlay) {
			Sonify();
			// Sets the slider's range from startRow to the last beat, which Sonify has already
			// set.
			sliderTime.setLimits(startRow, startRow, sonifiedRows);
			currentRow = startRow;
			sonifiedRows = sonifiedData.getRowCount() - 1;
		}
		if (readyToPlay) {
			// Pressing Play at the end starts again from startRow instead of stopping at once.
			if (currentRow >= sonifiedRows) {
				currentRow = startRow;
			}
			togglePlaying();
		}
	}

	public void btnShowOptions_click1(GButton source, GEvent event) {
		println("btnShowOptions - GButton event occured " + System.currentTimeMillis()%10000000);
		if (playing) {
			togglePlaying();
		}
		if (optionsDisplay) {
			hideOptions();
		}
		else {
			showOptions();
		}
	}

	public void sliderTime_change1(GCustomSlider source, GEvent event) {
		// Scrubbing jumps playback to the slider's whole-number position; the next draw() moves on
		// from there.
		currentRow = sliderTime.getValueI();
	}

	public void checkBeat_clicked1(GCheckbox source, GEvent event) {
		println("checkBeat - GCheckbox event occured " + System.currentTimeMillis()%10000000);
		// The interval field and its labels appear only while the kick is on.
		if (checkBeat.isSelected()) {
			txtKickInterval.setVisible(true);
			lblKickEvery.setVisible(true);
			lblKickBeats.setVisible(true);
		}
		else {
			txtKickInterval.setVisible(false);
			lblKickEvery.setVisible(false);
			lblKickBeats.setVisible(false);
		}
	}

	public void checkFastDraw_clicked2(GCheckbox source, GEvent event) {
		println("checkFastDraw - GCheckbox event occured " + System.currentTimeMillis()%10000000);
	}

	public void sliderVolume_change1(GCustomSlider source, GEvent event) {
		println("sliderVolume - GCustomSlider event occured " + System.currentTimeMillis()%10000000);
		volumeAdjust = sliderVolume.getValueI();
	}

	public void sliderSpeed_change1(GCustomSlider source, GEvent event) {
		println("sliderSpeed - GCustomSlider event occured " + System.currentTimeMillis()%10000000);
		// Takes effect on the next frame, since draw() reads playbackSpeed in its modulo tests.
		playbackSpeed = getPlaybackSpeed(sliderSpeed.getValueI());
	}

	public void checkModVolume_clicked2(GCheckbox source, GEvent event) {
		println("checkModVolume - GCheckbox event occured " + System.currentTimeMillis()%10000000);
	}

	public void checkModPitch_clicked2(GCheckbox source, GEvent event) {
		println("checkModPitch - GCheckbox event occured " + System.currentTimeMillis()%10000000);
		toggleModPitch();
	}

	public void optPitchUp_clicked1(GOption source, GEvent event) {
		println("optPitchUp - GOption event occured " + System.currentTimeMillis()%10000000);
	}

	public void optPitchDown_clicked1(GOption source, GEvent event) {
		println("optPitchDown - GOption event occured " + System.currentTimeMillis()%10000000);
	}

	public void txtKickInterval_change1(GTextField source, GEvent event) {
		println("textfield1 - GTextField event occured " + System.currentTimeMillis()%10000000);
		int newInterval = -1;
		boolean validInterval = false;
		try {
			newInterval = parseInt(txtKickInterval.getText());
			// Only positive whole numbers are accepted; anything else leaves kickInterval
			// unchanged, so draw()'s modulo never divides by zero.
			if (newInterval > 0) {
				validInterval = true;
			}
		}
		catch (Exception e) {
		}
		if (validInterval) {
			kickInterval = newInterval;
		}
	}

	public void pnlFilter_Click1(GPanel source, GEvent event) {
		println("pnlFilter - GPanel event occured " + System.currentTimeMillis()%10000000);
	}

	public void filterCol1_click1(GDropList source, GEvent event) {
		println("filterCol1 - GDropList event occured " + System.currentTimeMillis()%10000000);
		// Changing the column rebuilds the value list with the first item selected, and the rule
		// is saved with that first value.
		filterVal1.setItems(getUniqueValues(filterCol1.getSelectedIndex()), 0);
		updateFilter(ruleNum);
	}

	public void filterVal1_click1(GDropList source, GEvent event) {
		println("filterValue1 - GDropList event occured " + System.currentTimeMillis()%10000000);
		updateFilter(ruleNum);
	}

	public void checkbox_enable1_clicked(GCheckbox source, GEvent event) {
		println("checkbox_enable1 - GCheckbox event occured " + System.currentTimeMillis()%10000000);
		updateFilter(ruleNum);
	}

	public void checkbox_enable2_clicked(GCheckbox source, GEvent event) {
		println("checkbox_enable2 - GCheckbox event occured " + System.currentTimeMillis()%10000000);
		updateFilter(ruleNum);
	}

	public void filterCol2_click1(GDropList source, GEvent event) {
		println("filterCol2 - GDropList event occured " + System.currentTimeMillis()%10000000);
		filterVal2.setItems(getUniqueValues(filterCol2.getSelectedIndex()), 0);
		updateFilter(ruleNum);
	}

	public void filterVal2_click1(GDropList source, GEvent event) {
		println("filterVal2 - GDropList event occured " + System.currentTimeMillis()%10000000);
		updateFilter(ruleNum);
	}

	public void dropRule_click1(GDropList source, GEvent event) {
		println("dropRule - GDropList event occured " + System.currentTimeMillis()%10000000);
		// Switching rules only loads the new rule; a name typed in txtRuleName reaches ruleArgs
		// only when updateFilter runs.
		ruleNum = dropRule.getSelectedIndex();
		println("Loading rule" + ruleNum);
		loadFilterOptions(ruleNum);
	}

	public void txtRuleName_change1(GTextField source, GEvent event) {
		println("txtRuleName - GTextField event occured " + System.currentTimeMillis()%10000000);
	}

	public void buttonSaveRule_click1(GButton source, GEvent event) {
		println("buttonSaveRule - GButton event occured " + System.currentTimeMillis()%10000000);
		updateFilter(ruleNum);
	}

	public void checkbox_enable3_clicked(GCheckbox source, GEvent event) {
		println("checkbox_enable3 - GCheckbox event occured " + System.currentTimeMillis()%10000000);
	}

	public void checkbox_enable4_clicked(GCheckbox source, GEvent event) {
		println("checkbox1 - GCheckbox event occured " + System.currentTimeMillis()%10000000);
	}

	public void checkbox_enableMaster_clicked1(GCheckbox source, GEvent event) {
		println("checkbox_enableMaster - GCheckbox event occured " + System.currentTimeMillis()%10000000);
	}

	public void filterCol3_click1(GDropList source, GEvent event) {
		println("filterCol3 - GDropList event occured " + System.currentTimeMillis()%10000000);
		filterVal3.setItems(getUniqueValues(filterCol3.getSelectedIndex()), 0);
		updateFilter(ruleNum);
	}

	public void filterCol4_click1(GDropList source, GEvent event) {
		println("filterCol4 - GDropList event occured " + System.currentTimeMillis()%10000000);
		filterVal4.setItems(getUniqueValues(filterCol4.getSelectedIndex()), 0);
		updateFilter(ruleNum);
	}

	public void filterVal3_click1(GDropList source, GEvent event) {
		println("filterVal3 - GDropList event occured " + System.currentTimeMillis()%10000000);
	}

	public void filterVal4_click1(GDropList source, GEvent event) {
		println("filterVal4 - GDropList event occured " + System.currentTimeMillis()%10000000);
		updateFilter(ruleNum);
	}

	public void btnImportRules_click1(GButton source, GEvent event) {
		println("btnImportRules - GButton event occured " + System.currentTimeMillis()%10000000);
		selectInput("Open rules from a .csv file.", "importFilters");
	}

	public void btnExportRules_click1(GButton source, GEvent event) {
		println("btnExportRules - GButton event occured " + System.currentTimeMillis()%10000000);
		// The dialog starts at the last imported rules file, or with no file chosen when nothing
		// has been imported.
		selectOutput("Save rules to a .csv file", "exportFilters", filterAbsolutePath);
	}

	public void checkTrack1_clicked1(GCheckbox source, GEvent event) {
		println("checkbox1 - GCheckbox event occured " + System.currentTimeMillis()%10000000);
		println(checkTrack1.isSelected());
	}

	public void checkTrack2_clicked1(GCheckbox source, GEvent event) {
		println("checkTrack2 - GCheckbox event occured " + System.currentTimeMillis()%10000000);
	}

	public void checkTrack3_clicked1(GCheckbox source, GEvent event) {
		println("checkTrack3 - GCheckbox event occured " + System.currentTimeMillis()%10000000);
	}

	public void checkTrack4_clicked1(GCheckbox source, GEvent event) {
		println("checkTrack4 - GCheckbox event occured " + System.currentTimeMillis()%10000000);
	}

	public void pnlTrack1_Click1(GPanel source, GEvent event) {
		println("pnlAudio - GPanel event occured " + System.currentTimeMillis()%10000000);
	}

	public void sliderPan1_change1(GCustomSlider source, GEvent event) {
		println("custom_slider1 - GCustomSlider event occured " + System.currentTimeMillis()%10000000);
		// Pan follows the slider's range of -1 to 1, which moves in 7 steps.
		pan1.setPan(sliderPan1.getValueF());
	}

	public void btnTest1_click1(GButton source, GEvent event) {
		println("btnTest1 - GButton event occured " + System.currentTimeMillis()%10000000);
		// The test plays the sample at 0 dB and its unmodified 44100 rate, whatever the modulation
		// settings are.
		gain1.setValue(0);
		track1.setSampleRate(44100);
		track1.trigger();
	}

	public void btnChange1_click1(GButton source, GEvent event) {
		println("btnChange1 - GButton event occured " + System.currentTimeMillis()%10000000);
		selectInput("Select a sample for Track 1:", "track1Change");
	}

	public void pnlTrack2_Click1(GPanel source, GEvent event) {
		println("panel1 - GPanel event occured " + System.currentTimeMillis()%10000000);
	}

	public void btnTest2_click1(GButton source, GEvent event) {
		println("btnTest2 - GButton event occured " + System.currentTimeMillis()%10000000);
		gain2.setValue(0);
		track2.setSampleRate(44100);
		track2.trigger();
	}

	public void sliderPan2_change1(GCustomSlider source, GEvent event) {
		println("sliderPan2 - GCustomSlider event occured " + System.currentTimeMillis()%10000000);
		pan2.setPan(sliderPan2.getValueF());
	}

	public void pnlTrack3_Click1(GPanel source, GEvent event) {
		println("panel2 - GPanel event occured " + System.currentTimeMillis()%10000000);
	}

	public void btnTest3_click1(GButton source, GEvent event) {
		println("btnTest3 - GButton event occured " + System.currentTimeMillis()%10000000);
		gain3.setValue(0);
		track3.setSampleRate(44100);
		track3.trigger();
	}

	public void sliderPan3_change1(GCustomSlider source, GEvent event) {
		println("sliderPan3 - GCustomSlider event occured " + System.currentTimeMillis()%10000000);
		pan3.setPan(sliderPan3.getValueF());
	}

	public void pnlTrack4_Click1(GPanel source, GEvent event) {
		println("panel3 - GPanel event occured " + System.currentTimeMillis()%10000000);
	}

	public void btnTest4_click1(GButton source, GEvent event) {
		println("btnTest4 - GButton event occured " + System.currentTimeMillis()%10000000);
		gain4.setValue(0);
		track4.setSampleRate(44100);
		track4.trigger();
	}

	public void sliderPan4_change1(GCustomSlider source, GEvent event) {
		println("sliderPan4 - GCustomSlider event occured " + System.currentTimeMillis()%10000000);
		pan4.setPan(sliderPan4.getValueF());
	}

	public void pnlNormalizationOptions_Click1(GPanel source, GEvent event) {
		println("pnlAudioOptions - GPanel event occured " + System.currentTimeMillis()%10000000);
	}

	public void optionNormal_none_clicked1(GOption source, GEvent event) {
		println("option_normal_none - GOption event occured " + System.currentTimeMillis()%10000000);
	}

	public void optionNormal_pertrack_clicked1(GOption source, GEvent event) {
		println("option5 - GOption event occured " + System.currentTimeMillis()%10000000);
	}

	public void optionNormal_global_clicked1(GOption source, GEvent event) {
		println("option5 - GOption event occured " + System.currentTimeMillis()%10000000);
	}


	// Create all the GUI controls.
	public void createGUI() {
		G4P.messagesEnabled(false);
		G4P.setGlobalColorScheme(6);
		G4P.setCursor(ARROW);
		if (surface != null) {
			surface.setTitle("E-Rhythms Data Sonifier");
		}
		pnlLoad = new GPanel(this, 0, 0, 205, 410, "");
		pnlLoad.setCollapsible(false);
		pnlLoad.setDraggable(false);
		pnlLoad.setOpaque(true);
		pnlLoad.addEventHandler(this, "pnlLoad_Click1");
		lblCurrentFile = new GLabel(this, 10, 30, 180, 40);
		lblCurrentFile.setTextAlign(GAlign.RIGHT, GAlign.BOTTOM);
		lblCurrentFile.setText("Please open a .csv data set");
		lblCurrentFile.setOpaque(false);
		btnOpen = new GButton(this, 90, 80, 100, 30);
		btnOpen.setText("Open data file");
		btnOpen.addEventHandler(this, "btnOpen_click1");
		btnUpdateSettings = new GButton(this, 90, 350, 100, 30);
		btnUpdateSettings.setText("Update Settings");
		btnUpdateSettings.addEventHandler(this, "btnUpdateSettings_click1");
		lblTimeStampColumn = new GLabel(this, 10, 130, 180, 20);
		lblTimeStampColumn.setTextAlign(GAlign.LEFT, GAlign.MIDDLE);
		lblTimeStampColumn.setText("Time stamp column:");
		lblTimeStampColumn.setOpaque(false);
		listTimeStampColumn = new GDropList(this, 10, 160, 180, 220, 10);
		// The starting items come from files read by loadStrings; fileSelected replaces them with
		// the data file's column headings.
		listTimeStampColumn.setItems(loadStrings("list_716749"), 0);
		listTimeStampColumn.addEventHandler(this, "listTimeStampColumn_click1");
		lblEndTime = new GLabel(this, 10, 270, 180, 20);
		lblEndTime.setTextAlign(GAlign.LEFT, GAlign.MIDDLE);
		lblEndTime.setText("End time:");
		lblEndTime.setOpaque(false);
		lblStartTime = new GLabel(this, 10, 200, 180, 20);
		lblStartTime.setTextAlign(GAlign.LEFT, GAlign.MIDDLE);
		lblStartTime.setText("Start time:");
		lblStartTime.setOpaque(false);
		txtStartTime = new GTextField(this, 10, 230, 180, 20, G4P.SCROLLBARS_NONE);
		txtStartTime.setOpaque(true);
		txtStartTime.addEventHandler(this, "txtStartTime_change");
		txtEndTime = new GTextField(this, 10, 300, 180, 20, G4P.SCROLLBARS_NONE);
		txtEndTime.setOpaque(true);
		txtEndTime.addEventHandler(this, "txtEndTime_change");
		pnlLoad.addControl(lblCurrentFile);
		pnlLoad.addControl(btnOpen);
		pnlLoad.addControl(btnUpdateSettings);
		pnlLoad.addControl(lblTimeStampColumn);
		pnlLoad.addControl(listTimeStampColumn);
		pnlLoad.addControl(lblEndTime);
		pnlLoad.addControl(lblStartTime);
		pnlLoad.addControl(txtStartTime);
		pnlLoad.addControl(txtEndTime);
		pnlOptions = new GPanel(this, 0, 411, 205, 190, "Playback options");
		pnlOptions.setCollapsible(false);
		pnlOptions.setDraggable(false);
		pnlOptions.setText("Playback options");
		pnlOptions.setTextBold();
		pnlOptions.setOpaque(true);
		pnlOptions.addEventHandler(this, "pnlOptions_Click1");
		lblBeatIncrement = new GLabel(this, 10, 30, 120, 60);
		lblBeatIncrement.setTextAlign(GAlign.RIGHT, GAlign.TOP);
		lblBeatIncrement.setText("Hours contained within each beat");
		lblBeatIncrement.setOpaque(false);
		txtIncrement = new GTextField(this, 140, 30, 50, 20, G4P.SCROLLBARS_NONE);
		txtIncrement.setText("1");
		txtIncrement.setDefaultText("1");
		txtIncrement.setOpaque(true);
		txtIncrement.addEventHandler(this, "txtIncrement_change1");
		lblThreshold = new GLabel(this, 10, 110, 120, 60);
		lblThreshold.setTextAlign(GAlign.RIGHT, GAlign.TOP);
		lblThreshold.setText("Minimum number of events to trigger sound");
		lblThreshold.setOpaque(false);
		txtThreshold = new GTextField(this, 140, 110, 50, 20, G4P.SCROLLBARS_NONE);
		txtThreshold.setText("1");
		txtThreshold.setDefaultText("1");
		txtThreshold.setOpaque(true);
		txtThreshold.addEventHandler(this, "txtThreshold_change1");
		pnlOptions.addControl(lblBeatIncrement);
		pnlOptions.addControl(txtIncrement);
		pnlOptions.addControl(lblThreshold);
		pnlOptions.addControl(txtThreshold);
		pnlTransport = new GPanel(this, 0, 600, 1000, 100, "");
		pnlTransport.setCollapsible(false);
		pnlTransport.setDraggable(false);
		pnlTransport.setOpaque(true);
		pnlTransport.addEventHandler(this, "pnlTransport_Click1");
		btnPlay = new GButton(this, 8, 28, 80, 30);
		btnPlay.setText("Play");
		btnPlay.addEventHandler(this, "btnPlay_click1");
		btnShowOptions = new GButton(this, 8, 64, 80, 30);
		btnShowOptions.setText("Options");
		btnShowOptions.addEventHandler(this, "btnShowOptions_click1");
		sliderTime = new GCustomSlider(this, 100, 40, 324, 20, "grey_blue");
		// A placeholder range of 0 to 1; btnPlay_click1 sets the real beat range once Sonify has
		// run.
		sliderTime.setLimits(0.0f, 0.0f, 1.0f);
		sliderTime.setNumberFormat(1, 2);
		sliderTime.setOpaque(false);
		sliderTime.addEventHandler(this, "sliderTime_change1");
		checkBeat = new GCheckbox(this, 100, 72, 80, 20);
		checkBeat.setTextAlign(GAlign.LEFT, GAlign.MIDDLE);
		checkBeat.setText(" Add kick");
		checkBeat.setOpaque(false);
		checkBeat.addEventHandler(this, "checkBeat_clicked1");
		checkFastDraw = new GCheckbox(this, 320, 72, 230, 20);
		checkFastDraw.setTextAlign(GAlign.LEFT, GAlign.MIDDLE);
		checkFastDraw.setText(" Minimal visuals (if playback is slow)");
		checkFastDraw.setOpaque(false);
		checkFastDraw.addEventHandler(this, "checkFastDraw_clicked2");
		sliderVolume = new GCustomSlider(this, 620, 24, 140, 20, "grey_blue");
		// Start value 0 dB inside a -30 to 30 dB range, matching volumeAdjust's initial 0.
		sliderVolume.setLimits(0, -30, 30);
		sliderVolume.setNumberFormat(0, 0);
		sliderVolume.setOpaque(false);
		sliderVolume.addEventHandler(this, "sliderVolume_change1");
		lblVolume = new GLabel(this, 555, 24, 60, 20);
		lblVolume.setTextAlign(GAlign.RIGHT, GAlign.MIDDLE);
		lblVolume.setText("Volume:");
		lblVolume.setOpaque(false);
		lblSpeed = new GLabel(this, 555, 72, 60, 20);
		lblSpeed.setTextAlign(GAlign.RIGHT, GAlign.MIDDLE);
		lblSpeed.setText("Speed:");
		lblSpeed.setOpaque(false);
		sliderSpeed = new GCustomSlider(this, 620, 72, 140, 20, "grey_blue");
		// Starts at tick 2 of 0–4, which getPlaybackSpeed maps to 3, the initial playbackSpeed
		// value.
		sliderSpeed.setLimits(2, 0, 4);
		sliderSpeed.setNbrTicks(5);
		sliderSpeed.setStickToTicks(true);
		sliderSpeed.setNumberFormat(0, 0);
		sliderSpeed.setOpaque(false);
		sliderSpeed.addEventHandler(this, "sliderSpeed_change1");
		checkModVolume = new GCheckbox(this, 800, 24, 140, 20);
		checkModVolume.setTextAlign(GAlign.LEFT, GAlign.MIDDLE);
		checkModVolume.setText(" Control Volume");
		checkModVolume.setOpaque(false);
		checkModVolume.addEventHandler(this, "checkModVolume_clicked2");
		// Volume follows the data from the start; pitch control starts off.
		checkModVolume.setSelected(true);
		checkModPitch = new GCheckbox(this, 800, 48, 140, 20);
		checkModPitch.setTextAlign(GAlign.LEFT, GAlign.MIDDLE);
		checkModPitch.setText(" Control Pitch");
		checkModPitch.setOpaque(false);
		checkModPitch.addEventHandler(this, "checkModPitch_clicked2");
		togGroupPitch = new GToggleGroup();
		optPitchUp = new GOption(this, 890, 72, 40, 20);
		optPitchUp.setTextAlign(GAlign.LEFT, GAlign.MIDDLE);
		optPitchUp.setText(" Up ");
		optPitchUp.setOpaque(false);
		optPitchUp.addEventHandler(this, "optPitchUp_clicked1");
		optPitchDown = new GOption(this, 930, 72, 56, 20);
		optPitchDown.setTextAlign(GAlign.LEFT, GAlign.MIDDLE);
		optPitchDown.setText(" Down");
		optPitchDown.setOpaque(false);
		optPitchDown.addEventHandler(this, "optPitchDown_clicked1");
		togGroupPitch.addControl(optPitchUp);
		// Up is the default direction, so getPitch has a selected option once pitch control is
		// turned on.
		optPitchUp.setSelected(true);
		pnlTransport.addControl(optPitchUp);
		togGroupPitch.addControl(optPitchDown);
		pnlTransport.addControl(optPitchDown);
		lblModPitch = new GLabel(this, 800, 72, 90, 20);
		lblModPitch.setText("Pitch direction:");
		lblModPitch.setOpaque(false);
		lblTimeDisplay = new GLabel(this, 100, 24, 324, 20);
		lblTimeDisplay.setOpaque(true);
		txtKickInterval = new GTextField(this, 220, 72, 30, 20, G4P.SCROLLBARS_NONE);
		txtKickInterval.setText("8");
		txtKickInterval.setOpaque(true);
		txtKickInterval.addEventHandler(this, "txtKickInterval_change1");
		lblKickBeats = new GLabel(this, 250, 72, 50, 20);
		lblKickBeats.setTextAlign(GAlign.LEFT, GAlign.MIDDLE);
		lblKickBeats.setText("beats");
		lblKickBeats.setOpaque(false);
		lblKickEvery = new GLabel(this, 180, 72, 40, 20);
		lblKickEvery.setText("every ");
		lblKickEvery.setOpaque(false);
		pnlTransport.addControl(btnPlay);
		pnlTransport.addControl(btnShowOptions);
		pnlTransport.addControl(sliderTime);
		pnlTransport.addControl(checkBeat);
		pnlTransport.addControl(checkFastDraw);
		pnlTransport.addControl(sliderVolume);
		pnlTransport.addControl(lblVolume);
		pnlTransport.addControl(lblSpeed);
		pnlTransport.addControl(sliderSpeed);
		pnlTransport.addControl(checkModVolume);
		pnlTransport.addControl(checkModPitch);
		pnlTransport.addControl(lblModPitch);
		pnlTransport.addControl(lblTimeDisplay);
		pnlTransport.addControl(txtKickInterval);
		pnlTransport.addControl(lblKickBeats);
		pnlTransport.addControl(lblKickEvery);
		pnlFilter = new GPanel(this, 206, 0, 559, 600, " Filtering Rules");
		pnlFilter.setCollapsible(false);
		pnlFilter.setDraggable(false);
		pnlFilter.setText(" Filtering Rules");
		pnlFilter.setTextBold();
		pnlFilter.setOpaque(true);
		pnlFilter.addEventHandler(this, "pnlFilter_Click1");
		filterCol1 = new GDropList(this, 30, 210, 230, 220, 10);
		// Filled from loadStrings for now; loadFilterOptions and the column handlers replace these
		// lists once data is loaded.
		filterCol1.setItems(loadStrings("list_738458"), 0);
		filterCol1.addEventHandler(this, "filterCol1_click1");
		filterVal1 = new GDropList(this, 270, 210, 250, 220, 10);
		filterVal1.setItems(loadStrings("list_810135"), 0);
		filterVal1.addEventHandler(this, "filterVal1_click1");
		togFilterNum = new GToggleGroup();
		lblSendTo = new GLabel(this, 30, 470, 260, 20);
		lblSendTo.setTextAlign(GAlign.LEFT, GAlign.MIDDLE);
		lblSendTo.setText("Send data which match this rule to:");
		lblSendTo.setOpaque(false);
		checkbox_enable1 = new GCheckbox(this, 30, 180, 160, 20);
		checkbox_enable1.setTextAlign(GAlign.LEFT, GAlign.MIDDLE);
		checkbox_enable1.setText("Enable option 1");
		checkbox_enable1.setOpaque(false);
		checkbox_enable1.addEventHandler(this, "checkbox_enable1_clicked");
		checkbox_enable2 = new GCheckbox(this, 30, 250, 120, 20);
		checkbox_enable2.setTextAlign(GAlign.LEFT, GAlign.MIDDLE);
		checkbox_enable2.setText("Enable option 2");
		checkbox_enable2.setOpaque(false);
		checkbox_enable2.addEventHandler(this, "checkbox_enable2_clicked");
		filterCol2 = new GDropList(this, 30, 280, 230, 220, 10);
		filterCol2.setItems(loadStrings("list_304502"), 0);
		filterCol2.addEventHandler(this, "filterCol2_click1");
		filterVal2 = new GDropList(this, 270, 280, 250, 220, 10);
		filterVal2.setItems(loadStrings("list_253657"), 0);
		filterVal2.addEventHandler(this, "filterVal2_click1");
		dropRule = new GDropList(this, 180, 30, 310, 220, 10);
		dropRule.setItems(loadStrings("list_816111"), 0);
		dropRule.addEventHandler(this, "dropRule_click1");
		lbldropRule = new GLabel(this, 30, 30, 140, 20);
		lbldropRule.setTextAlign(GAlign.RIGHT, GAlign.MIDDLE);
		lbldropRule.setText("Edit the following rule:");
		lbldropRule.setOpaque(false);
		lblRename = new GLabel(this, 30, 70, 140, 20);
		lblRename.setTextAlign(GAlign.RIGHT, GAlign.MIDDLE);
		lblRename.setText("Rename this rule:");
		lblRename.setOpaque(false);
		txtRuleName = new GTextField(this, 180, 70, 310, 20, G4P.SCROLLBARS_NONE);
		txtRuleName.setOpaque(true);
		txtRuleName.addEventHandler(this, "txtRuleName_change1");
		buttonSaveRule = new GButton(this, 430, 560, 90, 30);
		buttonSaveRule.setText("Apply");
		buttonSaveRule.addEventHandler(this, "buttonSaveRule_click1");
		checkbox_enable3 = new GCheckbox(this, 30, 330, 120, 20);
		checkbox_enable3.setTextAlign(GAlign.LEFT, GAlign.MIDDLE);
		checkbox_enable3.setText("Enable option 3");
		checkbox_enable3.setOpaque(false);
		checkbox_enable3.addEventHandler(this, "checkbox_enable3_clicked");
		checkbox_enable4 = new GCheckbox(this, 30, 390, 120, 20);
		checkbox_enable4.setTextAlign(GAlign.LEFT, GAlign.MIDDLE);
		checkbox_enable4.setText("Enable option 4");
		checkbox_enable4.setOpaque(false);
		checkbox_enable4.addEventHandler(this, "checkbox_enable4_clicked");
		checkbox_enableMaster = new GCheckbox(this, 30, 130, 120, 20);
		checkbox_enableMaster.setTextAlign(GAlign.LEFT, GAlign.MIDDLE);
		checkbox_enableMaster.setText("Enable this rule");
		checkbox_enableMaster.setOpaque(false);
		checkbox_enableMaster.addEventHandler(this, "checkbox_enableMaster_clicked1");
		// The master checkbox starts on, matching the enabledMaster value of 1 set by clearRules.
		checkbox_enableMaster.setSelected(true);
		filterCol3 = new GDropList(this, 30, 360, 230, 200, 10);
		filterCol3.setItems(loadStrings("list_776072"), 0);
		filterCol3.addEventHandler(this, "filterCol3_click1");
		filterCol4 = new GDropList(this, 30, 420, 230, 220, 10);
		filterCol4.setItems(loadStrings("list_728077"), 0);
		filterCol4.addEventHandler(this, "filterCol4_click1");
		togGroupFilter3 = new GToggleGroup();
		togGroupFilter4 = new GToggleGroup();
		filterVal3 = new GDropList(this, 270, 360, 250, 220, 10);
		filterVal3.setItems(loadStrings("list_661608"), 0);
		filterVal3.addEventHandler(this, "filterVal3_click1");
		filterVal4 = new GDropList(this, 270, 420, 250, 220, 10);
		filterVal4.setItems(loadStrings("list_830889"), 0);
		filterVal4.addEventHandler(this, "filterVal4_click1");
		btnImportRules = new GButton(this, 30, 560, 90, 30);
		btnImportRules.setText("Import rules");
		btnImportRules.addEventHandler(this, "btnImportRules_click1");
		btnExportRules = new GButton(this, 140, 560, 90, 30);
		btnExportRules.setText("Export rules");
		btnExportRules.addEventHandler(this, "btnExportRules_click1");
		checkTrack1 = new GCheckbox(this, 30, 500, 80, 20);
		checkTrack1.setTextAlign(GAlign.LEFT, GAlign.MIDDLE);
		checkTrack1.setText("Track 1");
		checkTrack1.setOpaque(false);
		checkTrack1.addEventHandler(this, "checkTrack1_clicked1");
		checkTrack2 = new GCheckbox(this, 140, 500, 80, 20);
		checkTrack2.setTextAlign(GAlign.LEFT, GAlign.MIDDLE);
		checkTrack2.setText("Track 2");
		checkTrack2.setOpaque(false);
		checkTrack2.addEventHandler(this, "checkTrack2_clicked1");
		checkTrack3 = new GCheckbox(this, 250, 500, 80, 20);
		checkTrack3.setTextAlign(GAlign.LEFT, GAlign.MIDDLE);
		checkTrack3.setText("Track 3");
		checkTrack3.setOpaque(false);
		checkTrack3.addEventHandler(this, "checkTrack3_clicked1");
		checkTrack4 = new GCheckbox(this, 360, 500, 80, 20);
		checkTrack4.setTextAlign(GAlign.LEFT, GAlign.MIDDLE);
		checkTrack4.setText("Track 4");
		checkTrack4.setOpaque(false);
		checkTrack4.addEventHandler(this, "checkTrack4_clicked1");
		pnlFilter.addControl(filterCol1);
		pnlFilter.addControl(filterVal1);
		pnlFilter.addControl(lblSendTo);
		pnlFilter.addControl(checkbox_enable1);
		pnlFilter.addControl(checkbox_enable2);
		pnlFilter.addControl(filterCol2);
		pnlFilter.addControl(filterVal2);
		pnlFilter.addControl(dropRule);
		pnlFilter.addControl(lbldropRule);
		pnlFilter.addControl(lblRename);
		pnlFilter.addControl(txtRuleName);
		pnlFilter.addControl(buttonSaveRule);
		pnlFilter.addControl(checkbox_enable3);
		pnlFilter.addControl(checkbox_enable4);
		pnlFilter.addControl(checkbox_enableMaster);
		pnlFilter.addControl(filterCol3);
		pnlFilter.addControl(filterCol4);
		pnlFilter.addControl(filterVal3);
		pnlFilter.addControl(filterVal4);
		pnlFilter.addControl(btnImportRules);
		pnlFilter.addControl(btnExportRules);
		pnlFilter.addControl(checkTrack1);
		pnlFilter.addControl(checkTrack2);
		pnlFilter.addControl(checkTrack3);
		pnlFilter.addControl(checkTrack4);
		pnlTrack1 = new GPanel(this, 766, 160, 233, 110, "Track 1");
		pnlTrack1.setCollapsible(false);
		pnlTrack1.setDraggable(false);
		pnlTrack1.setText("Track 1");
		pnlTrack1.setTextBold();
		pnlTrack1.setOpaque(true);
		pnlTrack1.addEventHandler(this, "pnlTrack1_Click1");
		sliderPan1 = new GCustomSlider(this, 100, 50, 120, 60, "grey_blue");
		sliderPan1.setShowValue(true);
		sliderPan1.setLimits(0.0f, -1.0f, 1.0f);
		sliderPan1.setNbrTicks(7);
		sliderPan1.setStickToTicks(true);
		sliderPan1.setNumberFormat(1, 2);
		sliderPan1.setOpaque(false);
		sliderPan1.addEventHandler(this, "sliderPan1_change1");
		lblPan1 = new GLabel(this, 10, 70, 80, 20);
		lblPan1.setTextAlign(GAlign.LEFT, GAlign.MIDDLE);
		lblPan1.setText("Stereo pan:");
		lblPan1.setOpaque(false);
		btnTest1 = new GButton(this, 10, 30, 80, 30);
		btnTest1.setText("Test");
		btnTest1.addEventHandler(this, "btnTest1_click1");
		btnChange1 = new GButton(this, 100, 24, 120, 24);
		btnChange1.setText("Change sample");
		btnChange1.addEventHandler(this, "btnChange1_click1");
		togGroup1 = new GToggleGroup();
		pnlTrack1.addControl(sliderPan1);
		pnlTrack1.addControl(lblPan1);
		pnlTrack1.addControl(btnTest1);
		pnlTrack1.addControl(btnChange1);
		pnlTrack2 = new GPanel(this, 766, 270, 233, 110, "Track 2");
		pnlTrack2.setCollapsible(false);
		pnlTrack2.setDraggable(false);
		pnlTrack2.setText("Track 2");
		pnlTrack2.setTextBold();
		pnlTrack2.setOpaque(true);
		pnlTrack2.addEventHandler(this, "pnlTrack2_Click1");
		btnTest2 = new GButton(this, 10, 30, 80, 30);
		btnTest2.setText("Test");
		btnTest2.addEventHandler(this, "btnTest2_click1");
		lblPan2 = new GLabel(this, 10, 70, 80, 20);
		lblPan2.setText("Stereo pan:");
		lblPan2.setOpaque(false);
		sliderPan2 = new GCustomSlider(this, 100, 50, 120, 60, "grey_blue");
		sliderPan2.setShowValue(true);
		sliderPan2.setLimits(0.0f, -1.0f, 1.0f);
		sliderPan2.setNbrTicks(7);
		sliderPan2.setStickToTicks(true);
		sliderPan2.setNumberFormat(1, 2);
		sliderPan2.setOpaque(false);
		sliderPan2.addEventHandler(this, "sliderPan2_change1");
		pnlTrack2.addControl(btnTest2);
		pnlTrack2.addControl(lblPan2);
		pnlTrack2.addControl(sliderPan2);
		pnlTrack3 = new GPanel(this, 766, 380, 233, 110, "Track 3");
		pnlTrack3.setCollapsible(false);
		pnlTrack3.setDraggable(false);
		pnlTrack3.setText("Track 3");
		pnlTrack3.setTextBold();
		pnlTrack3.setOpaque(true);
		pnlTrack3.addEventHandler(this, "pnlTrack3_Click1");
		btnTest3 = new GButton(this, 10, 30, 80, 30);
		btnTest3.setText("Test");
		btnTest3.addEventHandler(this, "btnTest3_click1");
		lblPan3 = new GLabel(this, 10, 70, 80, 20);
		lblPan3.setText("Stereo pan:");
		lblPan3.setOpaque(false);
		sliderPan3 = new GCustomSlider(this, 100, 50, 120, 60, "grey_blue");
		sliderPan3.setShowValue(true);
		sliderPan3.setLimits(0.0f, -1.0f, 1.0f);
		sliderPan3.setNbrTicks(7);
		sliderPan3.setStickToTicks(true);
		sliderPan3.setNumberFormat(1, 2);
		sliderPan3.setOpaque(false);
		sliderPan3.addEventHandler(this, "sliderPan3_change1");
		pnlTrack3.addControl(btnTest3);
		pnlTrack3.addControl(lblPan3);
		pnlTrack3.addControl(sliderPan3);
		pnlTrack4 = new GPanel(this, 766, 490, 233, 110, "Track 4");
		pnlTrack4.setCollapsible(false);
		pnlTrack4.setDraggable(false);
		pnlTrack4.setText("Track 4");
		pnlTrack4.setTextBold();
		pnlTrack4.setOpaque(true);
		pnlTrack4.addEventHandler(this, "pnlTrack4_Click1");
		btnTest4 = new GButton(this, 10, 30, 80, 30);
		btnTest4.setText("Test");
		btnTest4.addEventHandler(this, "btnTest4_click1");
		lblPan4 = new GLabel(this, 10, 70, 80, 20);
		lblPan4.setText("Stereo pan:");
		lblPan4.setOpaque(false);
		sliderPan4 = new GCustomSlider(this, 100, 50, 120, 60, "grey_blue");
		sliderPan4.setShowValue(true);
		sliderPan4.setLimits(0.0f, -1.0f, 1.0f);
		sliderPan4.setNbrTicks(7);
		sliderPan4.setStickToTicks(true);
		sliderPan4.setNumberFormat(1, 2);
		sliderPan4.setOpaque(false);
		sliderPan4.addEventHandler(this, "sliderPan4_change1");
		pnlTrack4.addControl(btnTest4);
		pnlTrack4.addControl(lblPan4);
		pnlTrack4.addControl(sliderPan4);
		pnlNormalizationOptions = new GPanel(this, 766, 0, 233, 160, "Normalization Options");
		pnlNormalizationOptions.setCollapsible(false);
		pnlNormalizationOptions.setDraggable(false);
		pnlNormalizationOptions.setText("Normalization Options");
		pnlNormalizationOptions.setTextBold();
		pnlNormalizationOptions.setOpaque(true);
		pnlNormalizationOptions.addEventHandler(this, "pnlNormalizationOptions_Click1");
		togGroupNormalization = new GToggleGroup();
		optionNormal_none = new GOption(this, 10, 130, 200, 20);
		optionNormal_none.setTextAlign(GAlign.LEFT, GAlign.MIDDLE);
		optionNormal_none.setText("No data normalization");
		optionNormal_none.setOpaque(false);
		optionNormal_none.addEventHandler(this, "optionNormal_none_clicked1");
		optionNormal_pertrack = new GOption(this, 10, 70, 222, 20);
		optionNormal_pertrack.setTextAlign(GAlign.LEFT, GAlign.MIDDLE);
		optionNormal_pertrack.setText("Normalize each track individually");
		optionNormal_pertrack.setOpaque(false);
		optionNormal_pertrack.addEventHandler(this, "optionNormal_pertrack_clicked1");
		optionNormal_global = new GOption(this, 10, 100, 200, 20);
		optionNormal_global.setTextAlign(GAlign.LEFT, GAlign.MIDDLE);
		optionNormal_global.setText("Global data normalization");
		optionNormal_global.setOpaque(false);
		optionNormal_global.addEventHandler(this, "optionNormal_global_clicked1");
		togGroupNormalization.addControl(optionNormal_none);
		pnlNormalizationOptions.addControl(optionNormal_none);
		togGroupNormalization.addControl(optionNormal_pertrack);
		// Per-track normalization is the default choice in Sonify.
		optionNormal_pertrack.setSelected(true);
		pnlNormalizationOptions.addControl(optionNormal_pertrack);
		togGroupNormalization.addControl(optionNormal_global);
		pnlNormalizationOptions.addControl(optionNormal_global);
		lblNormalization = new GLabel(this, 10, 30, 220, 20);
		lblNormalization.setTextAlign(GAlign.LEFT, GAlign.MIDDLE);
		lblNormalization.setText("Data normalization options:");
		lblNormalization.setOpaque(false);
		pnlNormalizationOptions.addControl(lblNormalization);
	}

	/**
	 * Wires each of the four tracks as sampler → gain → pan → line out; the kick skips the pan
	 * stage and is fixed at -10 dB.
	 */
	public void initAudio() {


		minim = new Minim(this);
		out = minim.getLineOut();
		gain1 = new Gain(0);
		gain2 = new Gain(0);
		gain3 = new Gain(0);
		gain4 = new Gain(0);
		gainKick = new Gain(0);
		pan1 = new Pan(0.0f);
		pan2 = new Pan(0.0f);
		pan3 = new Pan(0.0f);
		pan4 = new Pan(0.0f);
		// Samples are read from the data folder; 16 voices let fast beats overlap without cutting
		// each other off.
		track1 = new Sampler("data/track1.wav", 16, minim);
		track2 = new Sampler("data/track2.wav", 16, minim);
		track3 = new Sampler("data/track3.wav", 16, minim);
		track4 = new Sampler("data/track4.wav", 16, minim);
		trackKick = new Sampler("data/kick.wav", 16, minim);
		track1.patch(gain1).patch(pan1).patch(out);
		track2.patch(gain2).patch(pan2).patch(out);
		track3.patch(gain3).patch(pan3).patch(out);
		track4.patch(gain4).patch(pan4).patch(out);
		trackKick.patch(gainKick).patch(out);


		gainKick.setValue(-10);
	}

	/**
	 * Table of overall counts per beat; Sonify writes "value" and "date" into it, and its row
	 * count sets sonifiedRows.
	 */
	public void initDataTable() {
		sonifiedData = new Table();
		sonifiedData.addColumn("value", Table.INT);
		sonifiedData.addColumn("normalizedValue", Table.DOUBLE);
		sonifiedData.addColumn("date", Table.STRING);
	}

	/**
	 * Creates the four per-track beat tables with the column names and types Sonify, the
	 * normalizers and the drawers read; no rows are added here.
	 */
	public void initSonifiedTables() {
		maximumValues = new Table();
		maximumValues.addColumn("value", Table.INT);
		for ( int t=0; t<= 3; t++ ) {
			filteredData[t] = new Table();
			filteredData[t].addColumn("value", Table.INT);
			filteredData[t].addColumn("normalizedValue", Table.DOUBLE);
			filteredData[t].addColumn("valueAsPercent", Table.DOUBLE);
			filteredData[t].addColumn("noteGain", Table.DOUBLE);
			filteredData[t].addColumn("sampleRate", Table.FLOAT);
			filteredData[t].addColumn("x", Table.FLOAT);
			filteredData[t].addColumn("y", Table.FLOAT);
			filteredData[t].addColumn("average", Table.DOUBLE);
			filteredData[t].addColumn("stddev", Table.DOUBLE);
			filteredData[t].addColumn("variance", Table.DOUBLE);
			filteredData[t].addColumn("temp", Table.DOUBLE);
			filteredData[t].addColumn("rowsAboveThreshold", Table.INT);
		}
	}

	/**
	 * Defines the rule columns in the layout exported to CSV; the names must match those used by
	 * checkFilter, updateFilter and loadFilterOptions.
	 */
	public void initRules() {
		ruleArgs = new Table();
		ruleArgs.addColumn("ruleName", Table.STRING);
		ruleArgs.addColumn("output1", Table.INT);
		ruleArgs.addColumn("output2", Table.INT);
		ruleArgs.addColumn("output3", Table.INT);
		ruleArgs.addColumn("output4", Table.INT);
		ruleArgs.addColumn("enabledMaster", Table.INT);
		ruleArgs.addColumn("enabled1", Table.INT);
		ruleArgs.addColumn("column1", Table.INT);
		ruleArgs.addColumn("value1", Table.STRING);
		ruleArgs.addColumn("valueIndex1", Table.INT);
		ruleArgs.addColumn("enabled2", Table.INT);
		ruleArgs.addColumn("column2", Table.INT);
		ruleArgs.addColumn("value2", Table.STRING);
		ruleArgs.addColumn("valueIndex2", Table.INT);
		ruleArgs.addColumn("column3", Table.INT);
		ruleArgs.addColumn("enabled3", Table.INT);
		ruleArgs.addColumn("value3", Table.STRING);
		ruleArgs.addColumn("valueIndex3", Table.INT);
		ruleArgs.addColumn("column4", Table.INT);
		ruleArgs.addColumn("enabled4", Table.INT);
		ruleArgs.addColumn("value4", Table.STRING);
		ruleArgs.addColumn("valueIndex4", Table.INT);
	}

	/**
	 * ID and message columns filled by debugMSG.
	 */
	public void initDebugTable() {
		debugTable = new Table();
		debugTable.addColumn("ID", Table.INT);
		debugTable.addColumn("message", Table.STRING);
	}

	/**
	 * Until a file is loaded only the load panel is visible, which keeps Play and the rule editor
	 * out of reach when there is no table.
	 */
	public void setInitGUIVisibility() {
		pnlFilter.setVisible(false);
		btnShowOptions.setVisible(false);
		btnPlay.setVisible(false);
		pnlNormalizationOptions.setVisible(false);
		pnlTrack1.setVisible(false);
		pnlTrack2.setVisible(false);
		pnlTrack3.setVisible(false);
		pnlTrack4.setVisible(false);
		pnlOptions.setVisible(false);
		pnlTransport.setVisible(false);
		lblModPitch.setVisible(false);
		optPitchUp.setVisible(false);
		optPitchDown.setVisible(false);
		txtKickInterval.setVisible(false);
		lblKickEvery.setVisible(false);
		lblKickBeats.setVisible(false);
	}



	/**
	 * Pitch-direction and kick-interval controls stay hidden; their own checkboxes reveal them.
	 */
	public void setFullGUIVisibility() {
		pnlFilter.setVisible(true);
		btnShowOptions.setVisible(true);
		btnPlay.setVisible(true);
		pnlNormalizationOptions.setVisible(true);
		pnlTrack1.setVisible(true);
		pnlTrack2.setVisible(true);
		pnlTrack3.setVisible(true);
		pnlTrack4.setVisible(true);
		pnlOptions.setVisible(true);
		pnlTransport.setVisible(true);
	}


	/**
	 * Starts the sketch by its class name, adding any command-line arguments after it.
	 */
	static public void main(String[] passedArgs) {
		String[] appletArgs = new String[] { "DataSonifier" };
		if (passedArgs != null) {
			PApplet.main(concat(appletArgs, passedArgs));
		} else {
			PApplet.main(appletArgs);
		}
	}
}
