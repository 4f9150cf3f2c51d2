package com.elberex.core

import com.elberex.core.parser.Url

fun isNumber(value: String): Boolean = value.isNotEmpty() && value.all { it.isDigit() }

/** The web address may hold the company's id as {company_id} in its host or path. */
fun Url.convertTemplateUrlCompanyId(companyId: Int) {
    host = host.replace(COMPANY_ID_TEMPLATE, companyId.toString())
    pathSegments.replaceAll { it.replace(COMPANY_ID_TEMPLATE, companyId.toString()) }
}

private const val COMPANY_ID_TEMPLATE = "{company_id}"
