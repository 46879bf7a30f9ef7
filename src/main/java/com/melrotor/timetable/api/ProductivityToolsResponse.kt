/*
 * Holders for the parsed answer; every list and field is nullable, so readers check each level
 * before use.
 */
package com.melrotor.timetable.api

/**
 * The productivity tools server's answer: the tools by category, e.g.
 * {"categories":[{"title":"Focus","tools":[{"name":"…","description":"…","url":"https://…"}]}]}
 */
class ProductivityToolsResponse(val categories: List<Category>?) {
    class Category(val title: String?, val tools: List<Tool>?)

    class Tool(val name: String?, val description: String?, val url: String?)
}
