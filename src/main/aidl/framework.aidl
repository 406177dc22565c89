parcelable android.content.Intent;
parcelable android.graphics.Bitmap;
parcelable android.os.UserHandle;
