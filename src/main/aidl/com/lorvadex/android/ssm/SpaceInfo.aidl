package com.lorvadex.android.ssm;

parcelable SpaceInfo;
