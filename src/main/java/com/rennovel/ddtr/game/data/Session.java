/*
 * Loads one round of questions from the server and exposes progress through a volatile state. load
 * marks LOADING and requests questions. The HTTP listener then parses the reply, appends the
 * Questions, numbers them in pairs, assigns slot counts and sets LOADED. A "failed" result, a
 * network error or a cancellation sets FAIL instead. Callers poll state, because the listener may
 * run on another thread.
 */
package com.rennovel.ddtr.game.data;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.rennovel.httpconnect.Request;

public class Session {
    public static enum State {

        LOADING, LOADED, FAIL;
    }

    public volatile State state;
    public int current;
    public Array<Question> questions;

    public Session() {
        this.state = State.LOADING;
        this.current = 0;
        this.questions = new Array<Question>();
    }

    public void load() {

        // Resetting current restarts the round at the first question.
        this.state = State.LOADING;
        this.current = 0;

        Request.getInstance().getQuestion(0, 0, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {

                JsonReader jsonReader = new JsonReader();
                JsonValue jsonValue = jsonReader.parse(httpResponse.getResultAsString());

                String result = jsonValue.getString("result");
                // A result of "failed", in any letter case, ends with FAIL and adds no questions.
                if (result.equalsIgnoreCase("failed")) {
                    state = State.FAIL;
                } else {
                    JsonValue jsonKind = jsonValue.get("kind");
                    JsonValue jsonContent = jsonValue.get("content");

                    // kind and content are parallel arrays: entry i of kind gives the title and id
                    // used as the tag for question i of content.
                    for (int i = 0, size = jsonKind.size; i < size; i++) {
                        String tag = jsonKind.get(i).getString("title");
                        int tagId = jsonKind.get(i).getInt("id");
                        JsonValue jsonQuest = jsonContent.get(i);
                        JsonValue quest_solutions = jsonQuest.get("q_answer");
                        String quest_content = jsonQuest.getString("q_content");
                        String[] solutions = new String[quest_solutions.size];
                        for (int j = 0; j < solutions.length; j++) {
                            solutions[j] = quest_solutions.getString(j);
                        }
                        int right = jsonQuest.getInt("q_correct");
                        int questionID = jsonQuest.getInt("id");

                        Question question = new Question(tag, tagId, quest_content, solutions,
                                right, questionID);

                        questions.add(question);
                    }


                    // Questions come in pairs sharing the same number
                    int index = 1;
                    // Example: six questions get the numbers 1, 1, 2, 2, 3, 3.
                    for (int i = 0; i < questions.size; i += 2) {
                        questions.get(i).number = index;
                        questions.get(i + 1).number = index;
                        index++;
                    }

                    for (int i = 0; i < questions.size; i++) {
                        Question question = questions.get(i);
                        // Numbers 1 to 4 get 4 slots, 5 to 7 get 3, and later numbers get 2; e.g.
                        // number 6 gets 3.
                        if (question.number <= 4) {
                            question.total_slot = 4;
                        } else if (question.number <= 7) {
                            question.total_slot = 3;
                        } else {
                            question.total_slot = 2;
                        }
                    }

                    // Set last, after every question is filled, so a poller that sees LOADED reads
                    // a complete list.
                    state = State.LOADED;
                }
            }

            @Override
            public void failed(Throwable t) {
                t.printStackTrace();
                state = State.FAIL;
            }

            @Override
            public void cancelled() {
                state = State.FAIL;
            }
        });

    }
}
