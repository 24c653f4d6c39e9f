/*
 * Bundles one poll question with its answers and the votes gathered for it, so a live poll view
 * can be built from a single object. The constructor and setters store the given references as
 * they are, without copying, so later changes the caller makes to the list or map show through
 * here.
 */
package com.selnovo.models;

import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;

import java.util.HashMap;
import java.util.List;

public class LivePolling {

    private PollQuestion questionsForShowing;
    private List<PollAnswer> answersList;
    /**
     * Votes grouped under string keys that the caller chooses when filling the map.
     */
    private HashMap<String, List<PollVote>> votesByQuestion;

    public LivePolling(PollQuestion questionsForShowing, List<PollAnswer> answersList, HashMap<String, List<PollVote>> votesByQuestion) {
        this.questionsForShowing = questionsForShowing;
        this.answersList = answersList;
        this.votesByQuestion = votesByQuestion;
    }

    public PollQuestion getQuestionsForShowing() {
        return questionsForShowing;
    }

    public void setQuestionsForShowing(PollQuestion questionsForShowing) {
        this.questionsForShowing = questionsForShowing;
    }

    public List<PollAnswer> getAnswersList() {
        return answersList;
    }

    public void setAnswersList(List<PollAnswer> answersList) {
        this.answersList = answersList;
    }

    public HashMap<String, List<PollVote>> getVotesByQuestion() {
        return votesByQuestion;
    }

    public void setVotesByQuestion(HashMap<String, List<PollVote>> votesByQuestion) {
        this.votesByQuestion = votesByQuestion;
    }
}
