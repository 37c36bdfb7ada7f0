package com.prirebex.auto.api

import com.prirebex.auto.conf
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/** The vendor's API at conf.baseUrl; every callback comes on OkHttp's thread. */
object Api {
    var token: String? = null
    private val client = OkHttpClient()

    /** Gives the response's code and body, or 0, the failure's text and the failure. */
    private fun request(path: String, form: FormBody?, cb: (Int, String, IOException?) -> Unit) {
        val request = Request.Builder().url(conf.baseUrl + path)
        if (form != null) request.post(form)
        client.newCall(request.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = cb(0, e.toString(), e)

            override fun onResponse(call: Call, response: Response) =
                response.use { cb(it.code(), it.body()!!.string(), null) }
        })
    }

    /** Gives the newest version as JSON (version, info, url), or null where it can't be had. */
    fun Update(cb: (String?) -> Unit) = request("/update", null) { code, body, _ ->
        cb(if (code == 200) body else null)
    }

    fun Login(user: String, passwd: String, cb: (String?, String?) -> Unit) =
        request("/login", FormBody.Builder().add("user", user).add("passwd", passwd).build()) { code, body, _ ->
            if (code == 200) {
                token = JSONObject(body).getString("token")
                cb(body, null)
            } else cb(null, body)
        }

    /** Asks whether the token still holds; where the server can't be reached, the token is kept. */
    @JvmStatic
    fun isLogin(cb: (Boolean, Throwable?) -> Unit) =
        request("/isLogin", FormBody.Builder().add("token", token ?: "").build()) { code, _, e ->
            if (code != 200 && e == null) token = null
            cb(token != null, e)
        }
}
