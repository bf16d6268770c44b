/*
 * Models an exam and builds it from server JSON inside RxJava Singles. The three request helpers
 * fetch a detail, start or result response and pass it to createExamFromJson. That method checks
 * the ret code, reads the data object's fields, merges the right and wrong counts per question
 * type, and converts the questions before emitting the exam. submit then turns the choice answers
 * on problems into a Gson payload and posts it under userExamId, so a parse that set both problems
 * and userExamId must come first.
 */
package com.ximalaya.xmlyeducation.bean.exam

import com.google.gson.JsonObject
import com.ximalaya.xmlyeducation.bean.exam.answer.choose.ChooseProblemAnswer
import com.ximalaya.xmlyeducation.bean.exam.problem.Problem
import com.ximalaya.xmlyeducation.network.ApiClient
import com.ximalaya.xmlyeducation.network.error.ServerErrorCode
import com.ximalaya.xmlyeducation.network.error.ServerErrorWrapperException
import com.ximalaya.xmlyeducation.utils.json.JsonParsing
import io.reactivex.Single

class Exam private constructor(
    val id: Long,
    val name: String
) {

    companion object {

        @Throws
        fun createExamFromJson(jsonString: String): Single<Exam> {
            // Parsing happens inside Single.create, so a malformed string is thrown inside the
            // emitter block and reaches the subscriber as onError instead of escaping the call.
            return Single.create<JsonObject> {
                val json = JsonParsing.getJsonParser().parse(jsonString).asJsonObject
                it.onSuccess(json)
            }.flatMap {
                createExamFromJson(it)
            }
        }

        @Throws
        fun createExamFromJson(jsonObject: JsonObject): Single<Exam> {
            return Single.create { emitter ->
                val code = jsonObject["ret"].asInt
                if (code != 0) {
                    val closeCode = ServerErrorCode.getErrorByCode(code)
                    val exception = if (closeCode != null) {
                        ServerErrorWrapperException(
                            closeCode.code,
                            jsonObject["msg"]?.asString,
                            closeCode
                        )
                    } else {
                        IllegalArgumentException()
                    }
                    throw exception
                }

                // data, examId and examName are read without null checks, so a response lacking
                // any of them fails the Single. Every other field is optional and stays null.
                val data = jsonObject["data"].asJsonObject

                val examId = data["examId"].asLong
                val examName = data["examName"].asString
                val examDes = data["examIntro"]?.asString
                val examQuestionCount = data["questionCount"]?.asInt
                val examTotalScore = data["examScore"]?.asFloat
                val examPassScore = data["examPassScore"]?.asFloat
                val examOpenCondition = data["examOpenCondition"]?.asInt
                val examDuration = data["examTimeLimit"]?.asInt
                val retryTime = data["maxResitTimes"]?.asInt
                val typeDes = data["questionTypeDesc"]?.asString
                val beginTimeStamp = data["examOpenTime"]?.asLong
                val endTimeStamp = data["examCloseTime"]?.asLong
                // A missing canJoinExam counts as not allowed, and a missing reason falls back to
                // a fixed text.
                val canJoin = data["canJoinExam"]?.asBoolean ?: false
                val cannotJoinReason =
                    data["cannotJoinExamReason"]?.asString ?: "未知错误"

                val relTrainJson = data["relTrain"]?.asJsonObject
                val trainId = relTrainJson?.get("trainId")?.asLong
                val trainTitle = relTrainJson?.get("title")?.asString
                val trainDes = relTrainJson?.get("intro")?.asString
                val trainCompleted = relTrainJson?.get("completed")?.asBoolean

                val problemsJsonArray = data?.get("questions")?.asJsonArray
                val spentTimeSec = data?.get("spentTime")?.asLong
                val canView = data?.get("canViewDetail")?.asBoolean
                val userScore = data?.get("userScore")?.asFloat
                val userExamStatus = data?.get("userExamResult")?.asInt
                val userExamId = data?.get("userExamId")?.asLong
                // This reads the same examTimeLimit key as examDuration, but as a Long, so both
                // fields come from one server value.
                val examTimeLeftSec = data?.get("examTimeLimit")?.asLong
                val examTimeLeftDes = data?.get("tip")?.asString

                // Counts keyed by raw type key are merged from two JSON objects, and whichever
                // pass sees a key first creates its entry. Example: wrongQuestionCount {"1":2} and
                // rightQuestionCount {"1":3,"2":1} give "1"→(right 3, wrong 2) and "2"→(right 1,
                // wrong 0).
                val problemAnswerCountTempMap = mutableMapOf<String, ProblemAnswerCount>()

                data?.get("wrongQuestionCount")?.asJsonObject?.let {
                    for (des in it.keySet()) {
                        val wrongCount = it.get(des)?.asInt

                        if (problemAnswerCountTempMap.containsKey(des)) {
                            problemAnswerCountTempMap[des]?.wrongCount = wrongCount ?: 0
                        } else {
                            problemAnswerCountTempMap[des] = ProblemAnswerCount(0, wrongCount ?: 0)
                        }
                    }
                }

                data?.get("rightQuestionCount")?.asJsonObject?.let {
                    for (des in it.keySet()) {
                        val rightCount = it.get(des)?.asInt

                        if (problemAnswerCountTempMap.containsKey(des)) {
                            problemAnswerCountTempMap[des]?.rightCount = rightCount ?: 0
                        } else {
                            problemAnswerCountTempMap[des] = ProblemAnswerCount(rightCount ?: 0, 0)
                        }
                    }
                }


                // questionTypeDict is an array of objects whose keys map type keys to display
                // names. They are flattened into one map, and a later entry overwrites an earlier
                // one with the same key.
                val problemTypeDictHashMap = mutableMapOf<String, String>()
                data?.get("questionTypeDict")?.asJsonArray?.forEach { jsonElement ->
                    val jsonObjectTemp = jsonElement.asJsonObject

                    jsonObjectTemp.keySet().forEach { key ->
                        val value = jsonObjectTemp[key].asString
                        problemTypeDictHashMap[key] = value
                    }
                }

                // Raw type keys are renamed to display names, and keys missing from the dictionary
                // are kept as-is. Example: "1" with dict {"1":"单选题"} becomes "单选题". If two keys
                // map to the same name, mapKeys keeps the later entry.
                val problemAnswerCountMapNew = problemAnswerCountTempMap
                    .mapKeys { problemTypeDictHashMap[it.key] ?: it.key }
                    .toMutableMap()

                val exam = Exam(examId, examName)
                exam.description = examDes
                exam.problemsCount = examQuestionCount
                exam.totalScore = examTotalScore
                exam.passScore = examPassScore

                exam.durationSec = examDuration
                exam.retryTime = retryTime

                exam.containedProblemDes = typeDes
                exam.beginTimeStamp = beginTimeStamp
                exam.endTimeStamp = endTimeStamp
                exam.examOpenCondition = examOpenCondition

                exam.userScore = userScore
                exam.userSpentTimeSec = spentTimeSec
                exam.canViewDetail = canView

                exam.examTimeLeftDescription = examTimeLeftDes

                exam.takePartInStatus.can = canJoin
                exam.takePartInStatus.canNotReason = cannotJoinReason

                exam.problemAnswerCountMap = problemAnswerCountMapNew

                exam.userExamId = userExamId
                exam.userExamStatus = userExamStatus
                exam.examTimeLeftSec = examTimeLeftSec

                // blockingGet waits on the subscribing thread for the factory to convert the whole
                // question array. A conversion error is rethrown here and ends the Single in
                // error.
                exam.problems = problemsJsonArray?.let {
                    exam.problemCovertFactory.covertAll(it).blockingGet()
                }

                // A linked training is built only when relTrain has a trainId, and a missing title
                // becomes an empty string.
                if (relTrainJson != null && trainId != null) {
                    exam.linkedTraining = LinkedTraining(trainId, trainTitle ?: "").apply {
                        info = trainDes
                        completed = trainCompleted
                    }
                }

                emitter.onSuccess(exam)
            }
        }

        @Throws
        fun requestExam(examId: Long) = ApiClient.getInstance().serverApi
            .fetchExamDetail(examId)
            .flatMap {
                createExamFromJson(it)
            }


        /**
         * Checks ret before parsing. An unknown non-zero code here gives an
         * IllegalArgumentException carrying the server msg, unlike the bare one in
         * createExamFromJson. With ret 0, parsing proceeds as for the other requests.
         */
        fun requestExamWhileStart(examId: Long) = ApiClient.getInstance().serverApi
            .startExam(examId)
            .flatMap {
                // 解析前先检查ret, 非0时直接取出error信息
                val code = it["ret"].asInt
                if (code != 0) {
                    val error = ServerErrorCode.getErrorByCode(code)
                    throw if (error != null) {
                        ServerErrorWrapperException(
                            code,
                            it["msg"]?.asString,
                            error
                        )
                    } else {
                        IllegalArgumentException(
                            it["msg"].asString
                        )
                    }
                }

                createExamFromJson(it)
            }

        /**
         * judge defaults to true and is passed straight to getExamResult. The result response goes
         * through the same parser, so it fills the user score, status and counts.
         */
        fun requestExamAnswer(examId: Long, judge: Boolean = true) = ApiClient.getInstance().serverApi
            .getExamResult(examId, judge)
            .flatMap {
                createExamFromJson(it)
            }

        /**
         * Values expected in userExamStatus, which the parser takes from userExamResult.
         */
        const val USER_EXAM_STATUS_PASSED = 1
        const val USER_EXAM_STATUS_NOT_PASS = 2
        const val USER_EXAM_STATUS_NOT_TAKE_PART = 3
        @Retention(AnnotationRetention.BINARY)
        annotation class UserExamStatus

        /**
         * Values expected in examOpenCondition, read from the examOpenCondition key.
         */
        const val EXAM_OPEN_CONDITION_NO_LIMIT = 0
        const val EXAM_OPEN_CONDITION_FINISH_TRAIN = 1

        const val EXAM_DURATION_UNLIMIT = 0

    }

    var description: String? = null
    var problems: Array<Problem>? = null

    /**
     * 考试总分数
     */
    var totalScore: Float? = null

    /**
     * 通过分数
     */
    var passScore: Float? = null

    /**
     * 考试时间限制
     */
    var durationSec: Int? = null

    /**
     * 考试题目数
     */
    var problemsCount: Int? = null

    /**
     * 考试结束时间戳
     */
    var endTimeStamp: Long? = null
    var beginTimeStamp: Long? = null

    /**
     * 描述考试包含的题目, 如: 单选题+复选题
     */
    var containedProblemDes: String? = null

    /**
     * 考试可以重试的次数
     */
    var retryTime: Int? = null

    var examOpenCondition: Int? = null

    /**
     * 考试关联的培训
     */
    var linkedTraining: LinkedTraining? = null

    /**
     * 用户得到的分数
     */
    var userScore: Float? = null

    /**
     * 用户完成考试的时间
     */
    var userSpentTimeSec: Long? = null

    /**
     * 是否可以查看分数详情
     */
    var canViewDetail: Boolean? = null

    /**
     * 剩余时间(描述)
     */
    var examTimeLeftDescription: String? = null

    /**
     * Until a parse overwrites both fields, an exam reports that the user cannot join.
     */
    var takePartInStatus: TakePartInStatus = TakePartInStatus(false, "未知原因")

    /**
     * Keys are type display names after the dictionary rename, or raw keys where no name was
     * found.
     */
    var problemAnswerCountMap = mutableMapOf<String, ProblemAnswerCount>()

    var userExamId: Long? = null
    @UserExamStatus
    var userExamStatus: Int? = null

    /**
     * 剩余时间
     */
    var examTimeLeftSec: Long? = null

    private val RETRY_TIME_INFNIT = -1

    class TakePartInStatus(
        var can: Boolean,
        var canNotReason: String? = null
    )

    /**
     * The fields are mutable so the parser can fill the right and wrong counts in separate passes.
     */
    class ProblemAnswerCount(
        var rightCount: Int = 0,
        var wrongCount: Int = 0
    )

    class LinkedTraining(
        val id: Long,
        val title: String
    ) {
        var completed: Boolean? = null
        var info: String? = null
    }

    /**
     * Created once per exam on first use. The synchronized lazy lets concurrent parses of the same
     * instance share one factory.
     */
    private val problemCovertFactory: Problem.Factory by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Problem.Factory()
    }

    /**
     * Serialized by Gson into the submit body as answerList, a list of {answer, questionId} items.
     */
    class ExamAnswer {
        class Item(val answer: String, val questionId: String)

        val answerList = mutableListOf<Item>()
    }

    /**
     * 提交问题
     *
     */
    fun submit(): Single<com.google.gson.JsonObject> {
        // Building the payload inside create lets any early failure end as onError.
        return Single.create<ExamAnswer> {
            val examProblems = problems

            if (examProblems == null) {
                it.onError(IllegalArgumentException("没有找到题目对象"))
                return@create
            }

            val answerList = ExamAnswer()

            // map is inline, so return@create inside it leaves the whole builder. A single
            // non-choice answer aborts the submission after onError, and nothing is sent.
            val itemList = examProblems.map { problem ->
                val answer = problem.answer

                if (answer !is ChooseProblemAnswer) {
                    it.onError(IllegalArgumentException("当前版本不支持除选择题之外的题目"))
                    return@create
                }

                // Joins the names of the selected items with commas and no spaces. Example: A and
                // C selected gives "A,C", and no selection gives an empty string.
                val answerStr = StringBuilder().let { builder ->
                    var firstFindItem = true
                    answer.getSelectedItems().forEach {
                        builder.append(
                            if (firstFindItem) {
                                firstFindItem = false
                                it.name
                            }
                            else {
                                ",${it.name}"
                            }
                        )
                    }

                    builder.toString()
                }

                ExamAnswer.Item(
                    answerStr,
                    problem.id.toString()
                )
            }

            answerList.answerList.addAll(itemList)

            it.onSuccess(answerList)
        }.map {
            // Converts the answer object to a JSON string with the shared Gson instance.
            JsonParsing.getGsonInstance().toJson(it)
        }.flatMap {
            // userExamId must have been set by a parsed response. When it is null, !! throws
            // inside flatMap and the Single ends in error without a request.
            return@flatMap ApiClient.getInstance().serverApi.submitExamAnswers(userExamId!!, it)
        }
    }

    fun cancel() {

    }

}
