/*
 * Holds one comment's detail fields, including the users who liked it. It exposes their names as a
 * list and can remove a liker by matching id.
 */
package com.ximalaya.xmlyeducation.bean.usercommon

class UserCommentDetail(
    var commentId: Long?, var content: String?,
    var createTime: Long?, var likeCount: Int?,
    var likeUsers: MutableList<User>?, var likeRel: Boolean?,
    var isCanDelete: Boolean?, var replyCount: Int?, var user: User?
) {

    /**
     * Rebuilt from likeUsers on every read. It is an empty list when likeUsers is null or empty.
     */
    var likeUsersName: List<String>? = null
        private set
        get() {
            val list = ArrayList<String>()
            field = list
            likeUsers?.forEach { list.add(it.name) }
            return field
        }

    /**
     * Removes the first liker whose id matches, then returns at once so iteration does not
     * continue over the changed list. Does nothing when nothing matches.
     */
    fun remove(user: User) {
        likeUsers?.forEach {
            if (it.id == user.id) {
                likeUsers!!.remove(it)
                return
            }
        }
    }
}
