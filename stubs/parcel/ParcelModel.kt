// Stand-in for parcel.ParcelModel, a marker annotation from outside code (no file of package
// parcel is in the tree). It only marks Parcelable data classes such as FindMyInfo; nothing reads
// it at run time.
package parcel

@MustBeDocumented
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class ParcelModel
