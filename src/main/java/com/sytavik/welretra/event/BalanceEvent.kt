/*
 * Sealed balance events: a change notice for a user, or a user's new balance.
 */
package com.sytavik.welretra.event

sealed class BalanceEvent {
  data class Change(val userId: Long) : BalanceEvent()

  data class Update(val userId: Long, val balance: Long) : BalanceEvent()

}
