package com.lorvadex.android.ssm;

parcelable SpacePackageInfo;
