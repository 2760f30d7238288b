/*
 * Extends PageParam and adds a read-only special topic id that is set at construction.
 */
package com.sytavik.welretra.protocol.model

class SpecialTopicPostListParam(specialtopicid:Long) : PageParam() {
    val specialtopicid:Long = specialtopicid
}
