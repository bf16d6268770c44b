/*
 * Turns exam question JSON objects into Problem instances that carry their option answers and,
 * when graded, a Key. The covert method reads the type, id, title, score, options, answer strings
 * and result inside a Maybe callable. It then builds the option list, matches the comma-separated
 * answer strings to options by name, and picks the subclass by type. The covertAll method calls
 * covert for each element inside a Single and keeps only non-empty results. Nothing runs until the
 * returned Maybe or Single is subscribed.
 */
package com.ximalaya.xmlyeducation.bean.exam.problem

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ximalaya.xmlyeducation.bean.exam.answer.Answer
import com.ximalaya.xmlyeducation.bean.exam.answer.choose.ChooseProblemAnswer
import com.ximalaya.xmlyeducation.bean.exam.answer.choose.JudgmentProblemAnswer
import com.ximalaya.xmlyeducation.bean.exam.answer.choose.MultiChooseProblemAnswer
import com.ximalaya.xmlyeducation.bean.exam.answer.choose.SingleChooseProblemAnswer
import com.ximalaya.xmlyeducation.bean.exam.key.Key
import com.ximalaya.xmlyeducation.bean.exam.key.choose.JudgmentProblemKey
import com.ximalaya.xmlyeducation.bean.exam.key.choose.MultiChooseProblemKey
import com.ximalaya.xmlyeducation.bean.exam.key.choose.SingleChooseProblemKey
import com.ximalaya.xmlyeducation.bean.exam.problem.choose.MultiChooseProblem
import com.ximalaya.xmlyeducation.bean.exam.problem.choose.single.JudgmentProblem
import com.ximalaya.xmlyeducation.bean.exam.problem.choose.single.SingleChooseProblem
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe

/**
 * Holds a question: id, name, text and score are fixed, while answer (the options) and key (the
 * grading result) can be replaced later.
 */
abstract class Problem(val id: Long, val name: String, val question: String, val score: Float, var answer: Answer? = null, var key: Key? = null) {

    /**
     * The type codes are instance properties rather than companion constants, so a Factory
     * instance is needed to call covert or covertAll.
     */
    class Factory {

        /**
         * These are the values of the JSON "type" field; any other value yields an empty Maybe.
         */
        val PROBLEM_TYPE_CHOOSE_SINGLE = 1//单选
        val PROBLEM_TYPE_CHOOSE_MULTI = 2//多选
        val PROBLEM_TYPE_JUDGMENT = 3//判断

        /**
         * Emits the Problem, or completes empty when type is missing or unknown, or when a single
         * or multi choice has no options. A missing questionId or a wrongly typed field throws
         * inside the callable and surfaces as a Maybe error.
         */
        fun covert(json: JsonObject): Maybe<Problem> {
            return Maybe.fromCallable(java.util.concurrent.Callable<Problem?> {
                val type = json.get("type")?.asInt
                //题目类型
                if (type != null) {
                    val id = json.get("questionId").asLong
                    val question = json.get("title")?.asString ?: ""
                    // A missing score becomes -1.0f, not 0.
                    val score = json.get("score")?.asFloat ?: -1.0f
                    val options = json.get("options")?.asJsonArray

                    val answerStr = json.get("answer")?.asString
                    val userAnswerStr = json.get("userAnswer")?.asString
                    val analysis = json.get("analysis")?.asString
                    // The result is null when absent, true only for 1, and false for any other
                    // number.
                    val isAnswerCorrect = json.get("result")?.run { this.asInt == 1 }

                    val chooseAnswers: Array<ChooseProblemAnswer.ChooseItem>? = if (isChooseProblem(type)) {
                        if (isJudgmentProblem(type)) {
                            // Judgment questions ignore the JSON options and always use the fixed
                            // false-then-true pair.
                            arrayOf(JudgmentProblemAnswer.JudgmentItem.FalseItem, JudgmentProblemAnswer.JudgmentItem.TrueItem)
                        } else {
                            // The null return makes the whole Maybe complete empty, not just the
                            // option list.
                            if (options == null || options.size() == 0) {
                                return@Callable null
                            }
                            options.map {
                                it.asJsonObject.run {
                                    ChooseProblemAnswer.ChooseItem(
                                        get("key")?.asString,
                                        get("viewKey")?.asString,
                                        get("value")?.asString
                                    )
                                }
                            }.toTypedArray()
                        }
                    } else null

                    // Each split piece collects every option whose name matches ignoring case, and
                    // unmatched pieces add nothing. Spaces are not trimmed: "A,c" over options A,
                    // B, C gives [A, C], but "A, C" gives only [A]. The result is null when
                    // answerStr is null.
                    val chooseAnswerKeys: Array<ChooseProblemAnswer.ChooseItem>? = chooseAnswers?.run {
                        answerStr?.split(",")?.flatMap { keyStr -> this.filter { keyStr.equals(it.name, ignoreCase = true) } }?.toTypedArray()
                    }
                    // This is the same matching for the user's answer; it is null when no
                    // userAnswer was sent.
                    val userChooseAnswerKeys: Array<ChooseProblemAnswer.ChooseItem>? = chooseAnswers?.run {
                        userAnswerStr?.split(",")?.flatMap { keyStr -> this.filter { keyStr.equals(it.name, ignoreCase = true) } }?.toTypedArray()
                    }

                    val problem = if (type == PROBLEM_TYPE_CHOOSE_SINGLE) {
                        // A Key is built only when both userAnswer and result are present;
                        // otherwise key stays null and the problem counts as ungraded.
                        val key = if (userAnswerStr != null && isAnswerCorrect != null) {
                            // Only the first matched item of each list is kept, so any extra
                            // comma-separated keys are dropped.
                            SingleChooseProblemKey(
                                id,
                                isAnswerCorrect,
                                chooseAnswerKeys?.firstOrNull(),
                                userChooseAnswerKeys?.firstOrNull(),
                                analysis

                            )
                        } else null
                        // The !! holds because single-choice input without options already
                        // returned null above.
                        SingleChooseProblem(id, question = question, score = score, answer = SingleChooseProblemAnswer(chooseAnswers!!), key = key)
                    } else if (type == PROBLEM_TYPE_CHOOSE_MULTI) {
                        val key = if (userAnswerStr != null && isAnswerCorrect != null) {
                            MultiChooseProblemKey(
                                id,
                                isAnswerCorrect,
                                chooseAnswerKeys,
                                userChooseAnswerKeys,
                                analysis
                            )
                        } else null
                        MultiChooseProblem(id, question = question, score = score, answer = MultiChooseProblemAnswer(chooseAnswers!!), key = key)
                    } else if (type == PROBLEM_TYPE_JUDGMENT) {
                        val key = if (userAnswerStr != null && isAnswerCorrect != null) {
                            // The safe casts yield null for anything that is not a JudgmentItem;
                            // matches always come from the fixed false/true array.
                            JudgmentProblemKey(
                                id,
                                isAnswerCorrect,
                                chooseAnswerKeys?.firstOrNull() as? JudgmentProblemAnswer.JudgmentItem,
                                userChooseAnswerKeys?.firstOrNull() as? JudgmentProblemAnswer.JudgmentItem,
                                analysis
                            )
                        } else null
                        // The option array built above is not passed on here;
                        // JudgmentProblemAnswer is constructed with no arguments.
                        JudgmentProblem(id, question = question, score = score, answer = JudgmentProblemAnswer(), key = key)
                    } else {
                        null
                    }
                    return@Callable problem
                }
                // Input without a type field also completes empty.
                null
            })
        }

        /**
         * Every known type is a choice type, so chooseAnswers is null only for unknown codes,
         * which end up returning null anyway.
         */
        private fun isChooseProblem(type: Int) = type == PROBLEM_TYPE_JUDGMENT || type == PROBLEM_TYPE_CHOOSE_MULTI || type == PROBLEM_TYPE_CHOOSE_SINGLE

        private fun isJudgmentProblem(type: Int) = type == PROBLEM_TYPE_JUDGMENT

        /**
         * Runs covert synchronously with blockingGet for each element in turn, on the subscribing
         * thread, keeping input order. An exception from any element escapes the lambda, and
         * Single.create routes it to onError, so one bad item fails the whole batch.
         */
        fun covertAll(jsonArray: JsonArray): Single<Array<Problem>> {
            return Single.create(SingleOnSubscribe<Array<Problem>> { emitter ->
                val problems = ArrayList<Problem>()
                // asJsonObject throws for elements that are not JSON objects.
                jsonArray.map { it.asJsonObject }.forEach { jsonObj ->
                    covert(jsonObj).blockingGet()?.let {
                        problems.add(it)
                    }
                }
                // An empty input array, or one where every item converts empty, emits an empty
                // array rather than an error.
                emitter.onSuccess(problems.toTypedArray())
            })
        }
    }
}
