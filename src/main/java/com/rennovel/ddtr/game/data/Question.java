/*
 * Holds one quiz question: its category tag and id, its text, the answer choices, the right-answer
 * value and its server id. number and total_slot are filled in by Session after construction.
 */
package com.rennovel.ddtr.game.data;

public class Question {

    public String tag;
    public int tagId;
    public int number;
    public String content;
    public String[] solutions;
    public int right;
    public int question_ID;
    public int total_slot;

    public Question(String tag, int tagId, String content, String[] solutions, int right, int question_ID) {
        this.tag = tag;
        this.tagId = tagId;
        this.content = content;
        this.solutions = solutions;
        this.right = right;
        this.question_ID = question_ID;
    }

}
