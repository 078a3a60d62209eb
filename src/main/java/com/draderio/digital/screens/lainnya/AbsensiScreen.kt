package com.draderio.digital.screens.lainnya

import androidx.compose.runtime.MutableState
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private val emptyRecord = AbsensiRecord(null, null, null, null, null, null, null, null, null, null)

/**
 * Owner and Admin get every record of filterDate; other roles get their own record of todayStr
 * (an empty record when they have none yet).
 */
internal fun loadData(
    currentRole: String?,
    currentName: String?,
    todayStr: String?,
    isLoading: MutableState<Boolean>,
    filterDate: MutableState<String>,
    allRecords: MutableState<List<AbsensiRecord>>,
    record: MutableState<AbsensiRecord>
) {
    isLoading.value = true
    val api = AbsensiApi.create()
    if (currentRole == "Owner" || currentRole == "Admin") {
        api.getAllAbsensi(filterDate.value).enqueue(object : Callback<AbsensiListResponse> {
            override fun onResponse(call: Call<AbsensiListResponse>, response: Response<AbsensiListResponse>) {
                if (response.isSuccessful && response.body()?.status == "success") {
                    allRecords.value = response.body()?.data ?: emptyList()
                }
                isLoading.value = false
            }
            override fun onFailure(call: Call<AbsensiListResponse>, t: Throwable) { isLoading.value = false }
        })
    } else {
        api.getAbsensi(currentName ?: "", todayStr ?: "").enqueue(object : Callback<AbsensiResponse> {
            override fun onResponse(call: Call<AbsensiResponse>, response: Response<AbsensiResponse>) {
                if (response.isSuccessful) record.value = response.body()?.data ?: emptyRecord
                isLoading.value = false
            }
            override fun onFailure(call: Call<AbsensiResponse>, t: Throwable) { isLoading.value = false }
        })
    }
}
