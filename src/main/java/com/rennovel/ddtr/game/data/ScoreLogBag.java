/*
 * Keeps the score history as a lazily loaded singleton backed by the local file data/log.txt.
 * fetch parses the file as JSON into ScoreLog entries, and log appends a timestamped entry and
 * rewrites the whole file.
 */
package com.rennovel.ddtr.game.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

import java.util.Calendar;

public class ScoreLogBag {

	public Array<ScoreLog> logs;

	private static ScoreLogBag instance;

	public static final ScoreLogBag getInstance() {
		if (instance == null) {
			instance = fetch();
		}
		return instance;
	}

	private static ScoreLogBag fetch() {
		ScoreLogBag bag;
		try {
			String content = Gdx.files.local("data/log.txt").readString();
			Json json = new Json(JsonWriter.OutputType.json);
			json.setElementType(ScoreLogBag.class, "logs", ScoreLog.class);
			bag = json.fromJson(ScoreLogBag.class, content);
			if (bag == null) {
				bag = new ScoreLogBag();
				bag.logs = new Array<ScoreLog>();
			}
		} catch (Exception e) {
			bag = new ScoreLogBag();
			bag.logs = new Array<ScoreLog>();
		}

		return bag;
	}

	public void log(int score) {
		Calendar dateTime = Calendar.getInstance();
		ScoreLog log = new ScoreLog();
		log.day = dateTime.get(Calendar.DAY_OF_MONTH);
		// Calendar months are zero-based, so adding 1 stores January as 1.
		log.month = dateTime.get(Calendar.MONTH) + 1;
		log.year = dateTime.get(Calendar.YEAR);
		log.hour = dateTime.get(Calendar.HOUR_OF_DAY);
		log.minute = dateTime.get(Calendar.MINUTE);
		log.score = score;

		logs.add(log);

		Json json = new Json();
		String content = json.prettyPrint(this);

		// Passing false overwrites the file instead of appending, since the full list is
		// serialized on each call.
		Gdx.files.local("data/log.txt").writeString(content, false);
	}
}
