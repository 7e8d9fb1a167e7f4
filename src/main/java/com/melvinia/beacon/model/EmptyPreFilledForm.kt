package com.melvinia.beacon.model

/** The form with nothing filled in, which stands for "no pre-filled form" and "no draft". */
fun emptyPreFilledForm() = PreFilledForm("", "", "", emptyMap())
