package com.selnovo.helpers;

import com.selnovo.models.LivePolling;
import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds LivePolling objects from the question, answer and vote maps. All synchronized methods
 * here lock on the class.
 */
public class LivePollingHelper {

    /**
     * Shows a LIVE question if there is one. Returns null when there are no questions, when
     * answers or votes are null, or when no question has an answer. livePollingQuestions must not
     * be null.
     */
    public static synchronized LivePolling checkLivePolling(ConcurrentHashMap<String, PollVote> livePollingVotes,
                                                            ConcurrentHashMap<String, PollQuestion> livePollingQuestions,
                                                            LinkedHashMap<String, PollAnswer> livePollingAnswers,
                                                            String speakerId) {
        if (livePollingQuestions.isEmpty() || livePollingAnswers == null || livePollingVotes == null) {
            return null;
        }
        ConcurrentHashMap<PollQuestion, List<PollAnswer>> questionAnswersMap = filteringQuestion(livePollingQuestions,
                livePollingAnswers,
                livePollingVotes,
                speakerId);
        if (questionAnswersMap == null || questionAnswersMap.isEmpty()) {
            return null;
        }
        // ConcurrentHashMap key order is unspecified, so the default at index 0 is an arbitrary
        // question.
        List<PollQuestion> questions = new ArrayList<>(questionAnswersMap.keySet());
        PollQuestion showQuestion = questions.get(0);
        // The last LIVE question met in iteration wins. getStatus() must not be null.
        for (PollQuestion question : questions) {
            if (question.getStatus().equals("LIVE")) {
                showQuestion = question;
            }
        }
        List<PollAnswer> answersForShowing = questionAnswersMap.get(showQuestion);
        ConcurrentHashMap<String, List<PollVote>> votesForShowing = getVotesByQuestion(showQuestion, livePollingVotes);

        // Votes are copied into a plain HashMap for the result.
        return new LivePolling(showQuestion, answersForShowing, new HashMap<>(votesForShowing));
    }

    /**
     * Checking question's lists in order to choice a question for showing. Also in this method
     * showing question setting for showing and put it in return object.
     *
     * @param livePollingVotes     map with polls votes
     * @param livePollingQuestions map with poll questions
     * @param livePollingAnswers   map with poll answers
     * @param speakerId            speaker id, which need to show
     * @return return live polling contain question poll to showing.
     */
    public static synchronized LivePolling checkLivePolling(ConcurrentHashMap<String, PollVote> livePollingVotes,
                                                            ConcurrentHashMap<String, PollQuestion> livePollingQuestions,
                                                            LinkedHashMap<String, PollAnswer> livePollingAnswers,
                                                            String speakerId,
                                                            LivePolling oldPoll) {
        if (livePollingQuestions.isEmpty() || livePollingAnswers == null || livePollingVotes == null) {
            return null;
        }
        ConcurrentHashMap<PollQuestion, List<PollAnswer>> questionAnswersMap = filteringQuestion(livePollingQuestions,
                livePollingAnswers,
                livePollingVotes,
                speakerId);
        if (questionAnswersMap == null || questionAnswersMap.isEmpty()) {
            return null;
        }
        List<PollQuestion> questions = new ArrayList<>(questionAnswersMap.keySet());
        // Default when there is no previous poll or its question is gone; arbitrary for the same
        // key-order reason.
        PollQuestion showQuestion = questions.get(0);

        /**
         * Keep the previously shown question if it is still present
         */
        if (oldPoll != null) {
            // Matches by question id, so a refreshed question object with the same id is kept on
            // screen. oldPoll's question must not be null.
            for (int i = 0; i < questions.size(); i++) {
                showQuestion =
                        oldPoll.getQuestionsForShowing().getPollQuestionId().equals(questions.get(i).getPollQuestionId()) ?
                                questions.get(i) : showQuestion;
            }
        }

        List<PollAnswer> answersForShowing = questionAnswersMap.get(showQuestion);
        ConcurrentHashMap<String, List<PollVote>> votesForShowing = getVotesByQuestion(showQuestion, livePollingVotes);

        return new LivePolling(showQuestion, answersForShowing, new HashMap<>(votesForShowing));
    }

    /**
     * Get live polling map for every question
     *
     * @param livePollingVotes     map with polls votes
     * @param livePollingQuestions map with poll questions
     * @param livePollingAnswers   map with poll answers
     * @param speakerId            speaker id, which need to show
     * @return map with LivePolling as value and question poll id as key
     */
    public static HashMap<String, LivePolling> getLivePollingMap(ConcurrentHashMap<String, PollVote> livePollingVotes,
                                                                 HashMap<String, PollQuestion> livePollingQuestions,
                                                                 LinkedHashMap<String, PollAnswer> livePollingAnswers,
                                                                 String speakerId) {
        if (livePollingQuestions.isEmpty() || livePollingAnswers == null || livePollingVotes == null) {
            return null;
        }

        // Works on snapshots so later changes to the caller's maps do not affect this pass. putAll
        // into a ConcurrentHashMap throws on a null key or value in the source.
        ConcurrentHashMap<String, PollVote> copyPollingVotes = new ConcurrentHashMap<>();
        copyPollingVotes.putAll(livePollingVotes);

        ConcurrentHashMap<String, PollQuestion> copyPollingQuestions = new ConcurrentHashMap<>();
        copyPollingQuestions.putAll(livePollingQuestions);

        LinkedHashMap<String, PollAnswer> copyPollingAnswers = new LinkedHashMap<>();
        copyPollingAnswers.putAll(livePollingAnswers);

        ConcurrentHashMap<PollQuestion, List<PollAnswer>> questionAnswersMap = filteringQuestion(copyPollingQuestions,
                copyPollingAnswers,
                copyPollingVotes,
                speakerId);
        if (questionAnswersMap == null || questionAnswersMap.isEmpty()) {
            return null;
        }
        List<PollQuestion> questions = new ArrayList<>(questionAnswersMap.keySet());
        HashMap<String, LivePolling> livePollingHashMap = new HashMap<>();

        // One entry per question that has at least one answer; questions with no answers are
        // absent from the result.
        for (PollQuestion question : questions) {
            List<PollAnswer> answersForShowing = questionAnswersMap.get(question);
            ConcurrentHashMap<String, List<PollVote>> votesForShowing = getVotesByQuestion(question, copyPollingVotes);
            LivePolling polling = new LivePolling(question, answersForShowing, new HashMap<>(votesForShowing));
            livePollingHashMap.put(question.getPollQuestionId(), polling);
        }
        return livePollingHashMap;
    }

    /**
     * Get collected names and values votes by answer id. To know which votes are collected for this
     * question and which answer chosen this vote.
     *
     * @param question for getting votes
     * @return Collecting full list of all votes, divided by answer id of this question
     */
    private synchronized static ConcurrentHashMap<String, List<PollVote>> getVotesByQuestion(PollQuestion question,
                                                                                             ConcurrentHashMap<String, PollVote> livePollingVotes) {
        // Groups votes for this question by answer id; the question-id match is case-insensitive.
        // For example, votes (q1,a1), (q1,a2), (q1,a1), (q2,a3) for q1 give {a1: 2 votes, a2: 1
        // vote}. Answers with no votes get no entry.
        ConcurrentHashMap<String, List<PollVote>> votesAnswersMap = new ConcurrentHashMap<>();
        List<PollVote> votes = new ArrayList<>();
        for (String id : livePollingVotes.keySet()) {
            PollVote vote = livePollingVotes.get(id);
            if (vote != null && vote.getQuestionId().equalsIgnoreCase(question.getPollQuestionId())) {
                votes.add(vote);
                List<PollVote> votesForAnswer = votesAnswersMap.get(vote.getAnswerId());
                if (votesForAnswer == null) {
                    votesForAnswer = new ArrayList<>();
                    votesForAnswer.add(vote);
                    votesAnswersMap.put(vote.getAnswerId(), votesForAnswer);
                } else {
                    votesForAnswer.add(vote);
                }
            }
        }
        return votesAnswersMap;
    }

    /**
     * Check, if answer and question have a similar question id. And if have, showing question have
     * the matching answers. Include answers in saved hashmap. In hashmap saved answers and
     * similar questions.
     *
     * @param livePollingQuestions map with all question for speakers
     * @param livePollingAnswers   map with all answers for question
     * @return map, contain question poll and answers for it.
     */
    private synchronized static ConcurrentHashMap<PollQuestion, List<PollAnswer>> filteringQuestion(ConcurrentHashMap<String, PollQuestion> livePollingQuestions,
                                                                                                    LinkedHashMap<String, PollAnswer> livePollingAnswers,
                                                                                                    ConcurrentHashMap<String, PollVote> livePollingVotes,
                                                                                                    String speakerId) {
        // PollQuestion is the key, so grouping relies on its equals/hashCode. Answers keep the
        // LinkedHashMap insertion order. Answers whose question is not in the map are dropped, and
        // a null answer throws.
        ConcurrentHashMap<PollQuestion, List<PollAnswer>> questionAnswersMap = new ConcurrentHashMap<>();
        for (String id : livePollingAnswers.keySet()) {
            PollAnswer answer = livePollingAnswers.get(id);
            PollQuestion question = livePollingQuestions.get(answer.getPollQuestionId());
            if (question != null) {
                List<PollAnswer> answersForShowing = questionAnswersMap.get(question);
                if (answersForShowing == null) {
                    answersForShowing = new ArrayList<PollAnswer>();
                    answersForShowing.add(answer);
                    questionAnswersMap.put(question, answersForShowing);
                } else {
                    answersForShowing.add(answer);
                }
            }
        }
        return questionAnswersMap;
    }
}
