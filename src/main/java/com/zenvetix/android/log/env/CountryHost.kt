/*
 * Maps each country code to its production gateway host. No constant overrides the test or UAT
 * host, so every country shares the same pair of test and UAT defaults.
 */
package com.zenvetix.android.log.env

enum class CountryHost constructor(
    val proHost: String,
    val testHost: String = "http://test-gateway.example",
    val uatHost: String = "https://uat-gateway.example",
) {
    CN("https://gateway-cn.example"),
    THA("https://gateway-th.example"),
    SA("https://gateway-sa.example"),
    SG("https://gateway-sg.example"),
    VN("https://gateway-vn.example"),
    MYS("https://gateway-my.example"),
    MX("https://gateway-mx.example"),
    BRA("https://gateway-br.example"),
    EG("https://gateway-eg.example"),
    IDN("https://gateway-id.example"),
    PHL("https://gateway-ph.example"),
    KHM("https://gateway-kh.example");
}
