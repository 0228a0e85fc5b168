/*
 * Reports whether the login state held by the repository inherited from BaseViewModel is a TheCard
 * whose type code is one of six accepted values.
 */
package jp.co.lantera.ui.viewmodel

import androidx.lifecycle.SavedStateHandle
import app.api.model.TheCard
import app.engagement.SsRepository

class TheCardViewModel(
    val savedStateHandle: SavedStateHandle,
    apiAccessRepository: SsRepository
) : BaseViewModel(apiAccessRepository) {

    fun isCardStatusValid() : Boolean{
        // A null login state gives a null type, which reaches the else branch, so the result is
        // false.
        val theCard = apiAccessRepository.loginState.value as TheCard?
        return when(theCard?.type){
            "100", "110", "120", "300", "310", "320" -> true
            else -> false
        }
    }

}
