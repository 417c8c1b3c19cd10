/*
 * Declares the view callbacks and presenter calls for fetching an invite-friends link by phone
 * number, with cancellation through unSubscribe.
 */
package com.cloud.holdon.presenter

import com.cloud.holdon.entity.InviteFriendsEntity

class InviteFriendsContract {

    interface View{

        fun showProgress()
        fun hideProgress()

        fun getUrlSuccess(data: InviteFriendsEntity)

        fun showError(message: String?)


    }

    interface Presenter{

        fun getUrl(phone:String)

        fun unSubscribe()
    }
}
